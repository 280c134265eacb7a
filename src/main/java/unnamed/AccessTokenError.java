/*
 * Represents a failed access-token request as an error state paired with an optional cause. Static
 * factories build the common cases, null stands for no cause, and toString prints both for
 * logging.
 */
package unnamed;

import java.net.ConnectException;

public class AccessTokenError {
	/**
	 * A typed null used where no cause exists, so insufficientData and noTokenError carry a null
	 * throwable.
	 */
	public static final Exception NO_THROWABLE = null;

	public final TokenErrorState state;
	public final Throwable throwable;

	public AccessTokenError(final TokenErrorState state, final Throwable throwable) {
		this.state = state;
		this.throwable = throwable;
	}

	public static AccessTokenError ioError(final Throwable throwable) {
		return new AccessTokenError(TokenErrorState.IO_ERROR, throwable);
	}

	public static AccessTokenError insufficientData() {
		return new AccessTokenError(TokenErrorState.INSUFFICIENT_DATA, NO_THROWABLE);
	}

	public static AccessTokenError networkError() {
		return new AccessTokenError(TokenErrorState.IO_ERROR, new ConnectException("No network connection"));
	}

	public static AccessTokenError noTokenError() {
		return new AccessTokenError(TokenErrorState.NO_TOKEN_ERROR, NO_THROWABLE);
	}

	public TokenErrorState getState() {
		return state;
	}

	@Override
	public String toString() {
		return "FlickrAccessTokenError{" +
				"state=" + state +
				", throwable=" + throwable +
				'}';
	}
}
