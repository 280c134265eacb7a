/*
 * Maps each ErrorType to string resource ids for an edit-profile error's title and its text. Two
 * EnumMaps are filled once in a static initializer. Each lookup takes the id from the map and
 * falls back to a default title or text for any type that is not in it.
 */
package unnamed;

import com.brirotix.gallery.R;

import java.util.EnumMap;

/**
 * A utility class with methods that return default error messages for each {@link ErrorType} enumerator.
 */
public class EditProfileErrorMessages {

    /**
     * Delegates to ErrorResources; a type with no entry yields the default text resource.
     */
    public static int getErrorTextRes(ErrorType errorType) {
        return ErrorResources.getDefaultTextRes(errorType);
    }

    public static int getErrorTitleRes(ErrorType errorType) {
        return ErrorResources.getDefaultTitleRes(errorType);
    }

    /**
     * Encapsulates the resources for default error messages for each error type.
     */
    public static class ErrorResources {

        /**
         * Both maps hold the same five types. A type added to only one map gets its own title but
         * the default text, or the reverse.
         */
        public static final EnumMap<ErrorType, Integer> titleResIds;
        public static final EnumMap<ErrorType, Integer> textResIds;

        static {
            titleResIds = new EnumMap<>(ErrorType.class);
            textResIds = new EnumMap<>(ErrorType.class);

            titleResIds.put(ErrorType.NETWORK_ERROR, R.string.edit_profile_network_error_title);
            textResIds.put(ErrorType.NETWORK_ERROR, R.string.edit_profile_network_error_text);

            titleResIds.put(ErrorType.SERVER_ERROR, R.string.edit_profile_server_error_title);
            textResIds.put(ErrorType.SERVER_ERROR, R.string.edit_profile_server_error_text);

            titleResIds.put(ErrorType.EMAIL_ALREADY_TAKEN, R.string.edit_profile_email_already_taken_error_title);
            textResIds.put(ErrorType.EMAIL_ALREADY_TAKEN, R.string.edit_profile_email_already_taken_error_text);

            titleResIds.put(ErrorType.INCORRECT_ACCOUNT_VALUE, R.string.edit_profile_incorrect_account_value_error_title);
            textResIds.put(ErrorType.INCORRECT_ACCOUNT_VALUE, R.string.edit_profile_incorrect_account_value_error_text);

            titleResIds.put(ErrorType.SESSION_KEY_EXPIRED, R.string.edit_profile_session_key_expired_error_title);
            textResIds.put(ErrorType.SESSION_KEY_EXPIRED, R.string.edit_profile_session_key_expired_error_text);
        }

        /**
         * EnumMap.get returns null for an absent key, and also for a null key, so either case
         * returns defaultId. Example: SESSION_KEY_EXPIRED returns its own resource id.
         */
        public static int lookupResId(EnumMap<ErrorType, Integer> map, ErrorType errorType, int defaultId) {
            Integer value = map.get(errorType);
            return value != null ? value : defaultId;
        }

        public static int getDefaultTextRes(ErrorType errorType) {
            // Falls back to the generic edit-profile error text.
            return lookupResId(textResIds, errorType, R.string.edit_profile_default_error_text);
        }

        public static int getDefaultTitleRes(ErrorType errorType) {
            // Falls back to the generic edit-profile error title.
            return lookupResId(titleResIds, errorType, R.string.edit_profile_default_error_title);
        }
    }
}
