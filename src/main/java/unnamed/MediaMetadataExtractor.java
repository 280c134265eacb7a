/*
 * Reads video metadata for a uri with MediaMetadataRetriever and turns it into a MediaInfo. All
 * raw strings are read in one step while the retriever is open, and the retriever is released
 * before any parsing. If reading throws, only the builder's defaults are returned. Each group of
 * values is then parsed on its own with parseAttribute, so a missing or malformed field leaves
 * only its own has flag unset instead of failing the whole result.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.brirotix.decoder.MediaInfo;

import java.io.IOException;
import java.util.Date;

public final class MediaMetadataExtractor {

    /**
     * Narrows an attribute string to {@code double}, throwing an exception when
     * the read string is missing or cannot be parsed to a number.
     *
     * @throws IllegalArgumentException when {@code attribute} is null or cannot be parsed.
     */
    public static double parseAttribute(
            final String attribute, final String attributeName, final Uri uri) throws IllegalArgumentException {
        // A null attribute is reported as IllegalArgumentException, which NumberFormatException
        // extends, so callers catch both with one clause.
        if (attribute == null) {
            Logger.warn("VideoMetadataRetriever", "unable to parse %s: attribute is null in %s", attributeName, uri);
            throw new IllegalArgumentException();
        }

        try {
            return Double.parseDouble(attribute);
        } catch (final NumberFormatException e) {
            Logger.warn("VideoMetadataRetriever", "unable to parse %s: not a number: '%s' in %s",
                    attributeName, attribute, uri);
            throw e;
        }

    }

    /***
     * The actual logic that extracts metadata
     * @return the metadata read from the uri; only the builder's defaults when the uri cannot be read
     */
    public static MediaInfo extractMediaInfo(final Context context, final Uri uri) {
        final MediaInfo.Builder metadata = new MediaInfo.Builder(2);
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        final String widthStr;
        final String heightStr;
        final String rotationStr;
        final String durationStr;
        final String bitrateStr;
        final String captureFpsStr;
        final String recordTimeStr;
        try {
            metadataRetriever.setDataSource(context, uri);
            widthStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            heightStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            durationStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitrateStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                captureFpsStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            } else {
                // A null rate makes parseAttribute throw, so hasCaptureFrameRate stays false below M.
                captureFpsStr = null;
            }
            recordTimeStr = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        } catch (final RuntimeException e) {
            Logger.error("VideoMetadataRetriever", "retrieve video metadata: %s", e, uri);
            return metadata.build();
        } finally {
            // The finally block releases the retriever on both the success and failure paths,
            // before any parsing starts.
            try {
                metadataRetriever.release();
            } catch (final IOException e) {
                Logger.warn("VideoMetadataRetriever", "release failed", e);
            }
        }

        try {
            // Width, height and rotation count as one group: if any is null or not a number,
            // hasSize stays unset. Values set before the failure stay in the builder. Example:
            // width "1920" with a null height sets width to 1920 only.
            metadata.setWidth((int) parseAttribute(widthStr, "width", uri));
            metadata.setHeight((int) parseAttribute(heightStr, "height", uri));
            // The double is truncated to int before conversion, so "90" gives 90 degrees.
            metadata.setRotation(Rotations.fromDegrees((int) parseAttribute(rotationStr, "rotation", uri)));
            metadata.setHasSize(true);
        } catch (final IllegalArgumentException e) {
        }

        try {
            // Duration is truncated to a whole number, so "1234.9" gives 1234.
            metadata.setDuration((long) parseAttribute(durationStr, "duration", uri));
            metadata.setHasDuration(true);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            metadata.setBitrate((long) parseAttribute(bitrateStr, "bitrate", uri));
            metadata.setHasBitrate(true);
        } catch (IllegalArgumentException ignored) {
        }
        try {
            metadata.setCaptureFrameRate(parseAttribute(captureFpsStr, "capture rate", uri));
            metadata.setHasCaptureFrameRate(true);
        } catch (IllegalArgumentException ignored) {
        }

        // Only a non-null parsed Date marks the result as dated; its epoch milliseconds are stored
        // with a second argument of 0.
        final Date recordTime = DateParser.forPattern("yyyyMMdd'T'HHmmss").parse(recordTimeStr);
        if (recordTime != null) {
            metadata.setHasDate(true);
            metadata.setDate(recordTime.getTime(), 0);
        }

        return metadata.build();
    }
}
