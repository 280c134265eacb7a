/*
 * Wraps a SetAvatarResult as an error value and maps a Throwable to either a rejected or a generic
 * error result.
 */
package unnamed;

public class SetAvatarError {
  public final SetAvatarResult result;

  public SetAvatarError(SetAvatarResult result) {this.result = result;}

  public static SetAvatarError fromThrowable(Throwable e) {
    // A rejection code on a found ApiException gives rejected(); no ApiException or any other code
    // gives error().
    ApiException exception = DeviceUtils.findCause(e, ApiException.class);
    if (exception != null && ErrorCodes.isRejection(exception.getError().getCode())) {
      return SetAvatarError.of(SetAvatarResult.rejected());
    }
    return SetAvatarError.of(SetAvatarResult.error());
  }


  public static SetAvatarError of(SetAvatarResult result) {
    return new SetAvatarError(result);
  }

  public SetAvatarResult getResult() {
    return result;
  }

  @Override
  public String toString() {
    return "SetAvatarError{setAvatarResult=" + result + '}';
  }
}
