package unnamed;

/** Kinds of failure when editing the profile. */
public enum ErrorType {
    NETWORK_ERROR,
    SERVER_ERROR,
    EMAIL_ALREADY_TAKEN,
    INCORRECT_ACCOUNT_VALUE,
    SESSION_KEY_EXPIRED
}
