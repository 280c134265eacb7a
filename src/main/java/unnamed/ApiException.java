/*
 * An IOException that carries the server's error code, so code catching IOException also catches
 * API errors. Its message reads "API error " followed by the code.
 */
package unnamed;

import java.io.IOException;

/** A request the server answered with an error. */
public class ApiException extends IOException {
    public final ApiError error;

    public ApiException(ApiError error) {
        super("API error " + error.code);
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }

    public static final class ApiError {
        public final int code;

        public ApiError(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
