package unnamed;

/** An analytics event about a media item, with the item's type. */
public class MediaEvent extends AnalyticsEvent {

    public MediaEvent(String name) {
        super(name);
    }

    public MediaEvent withItemType(int itemType) {
        put("itemType", itemType);
        return this;
    }
}
