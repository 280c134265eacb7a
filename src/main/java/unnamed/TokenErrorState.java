package unnamed;

/** The states of a failed access-token request, carried by AccessTokenError. */
public enum TokenErrorState {
    IO_ERROR,
    INSUFFICIENT_DATA,
    NO_TOKEN_ERROR
}
