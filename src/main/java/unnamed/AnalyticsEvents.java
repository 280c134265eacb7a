/*
 * Gives plain string names for three viewer events and builds EventData objects for four drive
 * events. Each factory call returns a new object, so attributes put on one event do not reach
 * another.
 */
package unnamed;

/** The names of the viewer's analytics events, and the drives' events. */
public final class AnalyticsEvents {

    private AnalyticsEvents() {
    }

    public static String browseEvent() {
        return "media_browse";
    }

    public static String commentsEvent() {
        return "media_comments";
    }

    public static String metadataEvent() {
        return "media_metadata";
    }

    public static EventData chatOpened() {
        return new EventData("mi_drive_chat_opened");
    }

    public static EventData membersOpened() {
        return new EventData("mi_drive_members_opened");
    }

    public static EventData settingsOpened() {
        return new EventData("mi_drive_settings_opened");
    }

    public static EventData miDriveShown() {
        return new EventData("mi_drive_shown");
    }
}
