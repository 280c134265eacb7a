package unnamed;

/** A response received from the server, handed to a ResponseHandler. */
public class ReceivedResponse {
}
