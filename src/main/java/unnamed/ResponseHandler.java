/*
 * Callback that chooses, from a route and its received response, the next request to send; a null
 * result means none, and NONE always returns null.
 */
package unnamed;

import java.io.IOException;

import javax.annotation.Nullable;

public interface ResponseHandler {
    ResponseHandler NONE = new ResponseHandler() {
        @Nullable
        @Override
        public NextRequest handle(RequestRoute route, ReceivedResponse response)
                throws IOException {
            // no op.
            return null;
        }
    };

    @Nullable
    NextRequest handle(RequestRoute route, ReceivedResponse response) throws IOException;
}
