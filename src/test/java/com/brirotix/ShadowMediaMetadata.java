package com.brirotix;

import static android.media.MediaMetadataRetriever.*;
import static java.nio.charset.StandardCharsets.*;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the device's media metadata reader (Robolectric's answers only what it is given): reads
 * an MP4's duration and video size (mvhd, tkhd boxes) or an MP3's title, artist and album (ID3v2 tag)
 * and hands them to ShadowMediaMetadataRetriever for the file's path and URI, with a blank middle frame
 * for thumbnails (nothing decodes video here).
 */
public final class ShadowMediaMetadata {

    private static long durationMs;

    private ShadowMediaMetadata() {
    }

    public static void register(File file) throws IOException {
        try (FileChannel channel = FileChannel.open(file.toPath())) {
            ByteBuffer data = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            if (data.limit() > 10 && data.getInt(0) >>> 8 == 0x494433) {
                tags(file, data);
            } else {
                boxes(file, data, 0, data.limit());
            }
        }
    }

    /** The boxes in [from, to), and those in moov and trak boxes. */
    private static void boxes(File file, ByteBuffer data, int from, int to) {
        for (int at = from, size; at + 8 <= to && (size = data.getInt(at)) >= 8; at += size) {
            String type = ISO_8859_1.decode(data.slice(at + 4, 4)).toString();
            boolean version1 = data.get(at + 8) == 1;
            if (type.equals("moov") || type.equals("trak")) {
                boxes(file, data, at + 8, at + size);
            } else if (type.equals("mvhd")) {
                long duration = version1 ? data.getLong(at + 32) : data.getInt(at + 24) & 0xffffffffL;
                add(file, METADATA_KEY_DURATION, durationMs = duration * 1000 / data.getInt(at + (version1 ? 28 : 20)));
            } else if (type.equals("tkhd") && data.getInt(at + size - 8) != 0) {
                // The box ends with the width and height, in 16.16 fixed point.
                int width = data.getInt(at + size - 8) >> 16;
                int height = data.getInt(at + size - 4) >> 16;
                add(file, METADATA_KEY_VIDEO_WIDTH, width);
                add(file, METADATA_KEY_VIDEO_HEIGHT, height);
                ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.getPath()), durationMs * 500,
                        Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565));
            }
        }
    }

    /** The text frames after the tag's header (v2.3, v2.4: sizes of 7 bits a byte). */
    private static void tags(File file, ByteBuffer data) {
        Charset[] encodings = {ISO_8859_1, UTF_16, UTF_16BE, UTF_8};
        for (int at = 10, size; at + 10 <= 10 + syncsafe(data.getInt(6)) && data.get(at) != 0; at += 10 + size) {
            size = data.get(3) == 4 ? syncsafe(data.getInt(at + 4)) : data.getInt(at + 4);
            int key = "TIT2 TPE1 TALB".indexOf(ISO_8859_1.decode(data.slice(at, 4)).toString());
            if (key >= 0) {
                add(file, new int[] {METADATA_KEY_TITLE, METADATA_KEY_ARTIST, METADATA_KEY_ALBUM}[key / 5],
                        encodings[data.get(at + 10)].decode(data.slice(at + 11, size - 1)).toString().replace("\0", ""));
            }
        }
    }

    private static int syncsafe(int value) {
        return value & 0x7f | value >> 1 & 0x3f80 | value >> 2 & 0x1fc000 | value >> 3 & 0xfe00000;
    }

    private static void add(File file, int key, Object value) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()), key, String.valueOf(value));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(Uri.fromFile(file).toString()), key, String.valueOf(value));
    }
}
