package unnamed;

import android.net.Uri;

/**
 * Read-only view of one media row. Each getter reads a single column named in MediaItemFields; no
 * values are cached here.
 */
public final class MediaItem extends BaseRecord<MediaItem> implements MediaItemInfo, MediaRecord {

    public QueryParams options;

    /**
     * The columns a media item is queried with.
     */
    public static final String[] PROJECTION = new MediaItem().getProjection();

    /**
     * Selects media items, such as those of a selection.
     */
    public interface Filter {
        boolean matches(MediaItem item);
    }

    /** A value of an item, such as its id. */
    public interface Selector {
        long select(MediaItem item);
    }

    public static final Selector SELECTOR = MediaItem::getId;

    public static final Filter ANY = item -> true;
    public static final Filter ALL = ANY;
    /** On the device and not yet in the cloud. */
    public static final Filter UPLOADABLE = item -> item.isOnDevice() && !item.isInCloud();
    /** Not already being deleted. */
    public static final Filter DELETABLE = item -> (item.getState() & MediaItemFields.STATE_DELETED) == 0;
    /** Marked as a favorite. */
    public static final Filter FAVORITE = item -> item.getInt(MediaItemFields.MARKED) != 0;
    /** Images, which the live wallpaper can show. */
    public static final Filter WALLPAPER_FILTER = item -> item.getMediaType() == MediaItemsLoader.MEDIA_TYPE_IMAGE;

    /** The item's place in the list it was loaded in. */
    public int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public long getStableId() {
        return getId();
    }

    @Override
    public long getVideoDuration() {
        return getDuration();
    }

    /**
     * An item that is not in the database: the file an intent names. Its id is the negative loader
     * id.
     */
    public static MediaItem fromUri(long loaderId, Uri uri, String mimeType, int mediaType, String title) {
        MediaItem item = new MediaItem();
        item.putLong(MediaItemFields.ID, -loaderId);
        item.putLong(MediaItemFields.STATE, MediaItemFields.STATE_LOADED | MediaItemFields.STATE_SHOWN);
        item.putString(MediaItemFields.PATH, uri.toString());
        item.putString(MediaItemFields.MIME_TYPE, mimeType);
        item.putLong(MediaItemFields.MEDIA_TYPE, mediaType);
        item.putString(MediaItemFields.DISPLAY_NAME, title);
        item.putString(MediaItemFields.FILE_NAME, title);
        return item;
    }

    /**
     * The placeholder item of a group, with no id.
     */
    public static MediaItem createDefault() {
        MediaItem item = new MediaItem();
        item.putLong(MediaItemFields.ID, Long.MIN_VALUE);
        return item;
    }

    public MediaItem(Option... options) {
        super(MediaItemFields.columns(), options);
    }

    public long getMediaId() {
        return getId();
    }

    public String getKey() {
        return "media-item-" + getId();
    }

    public boolean isOnDevice() {
        return !TextUtil.isEmpty(getString(MediaItemFields.PATH));
    }

    public String getLocalPath() {
        return getString(MediaItemFields.PATH);
    }

    public Long getRemoteId() {
        return getLongOrNull(MediaItemFields.CLOUD_ID);
    }

    public String getCaption() {
        return getString(MediaItemFields.CAPTION);
    }

    public boolean isInCloud() {
        return getLongOrNull(MediaItemFields.CLOUD_ID) != null;
    }

    @Override
    public int getRotation() {
        return getInt(MediaItemFields.ROTATION);
    }

    @Override
    public Double getLatitude() {
        return getDouble(MediaItemFields.LATITUDE);
    }

    @Override
    public String getMimeType() {
        return getString(MediaItemFields.MIME_TYPE);
    }

    @Override
    public String getDisplayName() {
        return getString(MediaItemFields.DISPLAY_NAME);
    }

    @Override
    public int getOrientation() {
        return getInt(MediaItemFields.ORIENTATION);
    }

    @Override
    public long getDateAdded() {
        return getLong(MediaItemFields.DATE_ADDED);
    }

    @Override
    public long getDateModified() {
        return getLong(MediaItemFields.DATE_MODIFIED);
    }

    @Override
    public int getMediaType() {
        return getInt(MediaItemFields.MEDIA_TYPE);
    }

    @Override
    public boolean isMarked() {
        // Any nonzero stored value reads as marked, not just 1. isHidden and isSynced use the same
        // rule.
        return getInt(MediaItemFields.MARKED) != 0;
    }

    @Override
    public Long getSize() {
        // Boxed, unlike the primitive getters, so callers must handle null. getParentId and
        // getGroupId behave the same way.
        return getLongOrNull(MediaItemFields.SIZE);
    }

    @Override
    public int getSource() {
        return getInt(MediaItemFields.SOURCE);
    }

    @Override
    public int getOwnerType() {
        return getInt(MediaItemFields.OWNER_TYPE);
    }

    @Override
    public long getDateTaken() {
        return getLong(MediaItemFields.DATE_TAKEN);
    }

    @Override
    public Long getParentId() {
        return getLongOrNull(MediaItemFields.PARENT_ID);
    }

    @Override
    public long getCreatedAt() {
        return getLong(MediaItemFields.CREATED_AT);
    }

    @Override
    public long getDuration() {
        return getLong(MediaItemFields.DURATION);
    }

    @Override
    public String getFileName() {
        return getString(MediaItemFields.FILE_NAME);
    }

    @Override
    public int getHeight() {
        return getInt(MediaItemFields.HEIGHT);
    }

    @Override
    public long getId() {
        return getLong(MediaItemFields.ID);
    }

    @Override
    public int getState() {
        return getInt(MediaItemFields.STATE);
    }

    @Override
    public int getWidth() {
        return getInt(MediaItemFields.WIDTH);
    }

    @Override
    public boolean isHidden() {
        return getInt(MediaItemFields.HIDDEN) != 0;
    }

    @Override
    public boolean isSynced() {
        return getInt(MediaItemFields.SYNCED) != 0;
    }

    /**
     * The QueryParams is built once from the column list and then reused. Every call refills it
     * with the current values, so a reference kept from an earlier call changes too.
     */
    public QueryParams getQueryParams() {
        if (options == null) {
            options = new QueryParams(getColumns());
        }
        options.apply(getValues());
        return options;
    }

    @Override
    public Double getLongitude() {
        return getDouble(MediaItemFields.LONGITUDE);
    }

    public Long getGroupId() {
        return getLongOrNull(MediaItemFields.GROUP_ID);
    }


    @Override
    public int getFlags() {
        return getInt(MediaItemFields.FLAGS);
    }

    public String getFolderPath() {
        return getString(MediaItemFields.FOLDER_PATH);
    }

    public String getFolderName() {
        return getString(MediaItemFields.FOLDER_NAME);
    }

    public String getParentPath() {
        return getString(MediaItemFields.PARENT_PATH);
    }

    @Override
    public long getLastModified() {
        return getLong(MediaItemFields.LAST_MODIFIED);
    }

    @Override
    public long getDeletionTime() {
        return getLong(MediaItemFields.DELETION_TIME);
    }

    @Override
    public String getChecksum() {
        return getString(MediaItemFields.CHECKSUM);
    }

    @Override
    public String getOwnerName() {
        return getString(MediaItemFields.OWNER_NAME);
    }

    /** The item's id in the app's tables, or null for an item that is not in them. */
    public Long getQueryId() {
        return getId() > 0 ? Long.valueOf(getId()) : null;
    }

    /** The item's kind in its list: 2 album, 4 collection, 6 content video, 7 not editable. */
    public int getType() {
        return getInt(MediaItemFields.KIND);
    }

    /** An item another app handed over as a content URI, kept in the path. */
    public boolean isContentUri() {
        String path = getLocalPath();
        return path != null && path.startsWith("content:");
    }

    public Uri getContentUri() {
        return isContentUri() ? Uri.parse(getLocalPath()) : null;
    }

    /** 4 for a multi-picture (MPO) photo, else 0. */
    public int getSubtype() {
        return "image/mpo".equals(getMimeType()) ? 4 : 0;
    }

    /** In the protected collection (flag 4). */
    public boolean isProtected() {
        return (getFlags() & ProtectedStats.FLAG_PROTECTED) != 0;
    }

    public boolean isLocalOnly() {
        return isOnDevice() && !isInCloud();
    }

    /** The link of a shared link's item, set by the loader that read the link. */
    public String sharingUrl;

    public String getSharingUrl() {
        return sharingUrl;
    }

    /** A text card: a text item whose text is its caption and whose style is the flags' second byte. */
    public boolean isTextCard() {
        return "text/plain".equals(getMimeType());
    }

    public String getTextContent() {
        return getCaption();
    }

    public int getTextStyle() {
        return (getFlags() >> 8) & 0xff;
    }

    /** A cloud item can be saved to the device. */
    public boolean canSaveFile() {
        return isInCloud();
    }
}
