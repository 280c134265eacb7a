package unnamed;

/** The route a request took, handed to a ResponseHandler. */
public class RequestRoute {
}
