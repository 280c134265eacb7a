package unnamed;

/** A follow-up request that a ResponseHandler asks to send. */
public class NextRequest {
}
