package unnamed;

import com.brirotix.decoder.MediaInfo;
import com.google.android.exoplayer2.source.MediaSource;

/** A video ready for the player: media source, source type (2: HLS) and, once known, media info. */
public final class MediaContext {

    private final MediaSource mediaSource;
    private final int sourceType;
    private MediaInfo mediaInfo;

    public MediaContext(MediaSource mediaSource, int sourceType) {
        this.mediaSource = mediaSource;
        this.sourceType = sourceType;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getSourceType() {
        return sourceType;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
