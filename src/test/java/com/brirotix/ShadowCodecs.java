/*
 * Makes one named AVC decoder visible in the two places that must agree under Robolectric. The
 * codec list is what a player queries when it picks a decoder by MIME type, profile and level. The
 * shadow codec supplies the buffers and the work done on each buffer under that same name. Call
 * register before any player looks up a decoder.
 */
package com.brirotix;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Registers an H.264 decoder with Robolectric's shadow codecs, the device's decoders under
 * Robolectric: it passes the samples through, so that ExoPlayer plays real videos.
 */
public final class ShadowCodecs {

    /**
     * Only static methods, so no instances.
     */
    private ShadowCodecs() {
    }

    public static void register() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        // High profile at level 6.2, the highest level the AVC standard defines, so the advertised
        // limits stay above any test stream's profile and level.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel62;
        // The name given here must equal the one passed to addDecoder below, or the listed codec
        // has no behaviour behind it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("robolectric.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // Input and output buffers are each 65536 bytes, and put copies the whole sample into the
        // output, so every sample must fit in 64 KiB.
        ShadowMediaCodec.addDecoder("robolectric.avc.decoder",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }
}
