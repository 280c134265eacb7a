package com.brirotix.decoder;

/**
 * What is known of a media file: its kind and, when known, its frame rate and the rate it was
 * captured at (above the frame rate for slow-motion footage).
 */
public final class MediaInfo {

    private final int kind;
    private final boolean hasFrameRate;
    private final double frameRate;
    private final boolean hasCaptureFrameRate;
    private final double captureFrameRate;

    private MediaInfo(Builder builder) {
        kind = builder.kind;
        hasFrameRate = builder.hasFrameRate;
        frameRate = builder.frameRate;
        hasCaptureFrameRate = builder.hasCaptureFrameRate;
        captureFrameRate = builder.captureFrameRate;
    }

    public int getKind() {
        return kind;
    }

    public boolean hasFrameRate() {
        return hasFrameRate;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public boolean hasCaptureFrameRate() {
        return hasCaptureFrameRate;
    }

    public double getCaptureFrameRate() {
        return captureFrameRate;
    }

    public static final class Builder {
        private final int kind;
        private boolean hasFrameRate;
        private double frameRate;
        private boolean hasCaptureFrameRate;
        private double captureFrameRate;

        /** @param kind the media kind, 2 for a video */
        public Builder(int kind) {
            this.kind = kind;
        }

        public Builder setFrameRate(double frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setHasFrameRate(boolean hasFrameRate) {
            this.hasFrameRate = hasFrameRate;
            return this;
        }

        public Builder setCaptureFrameRate(double captureFrameRate) {
            this.captureFrameRate = captureFrameRate;
            return this;
        }

        public Builder setHasCaptureFrameRate(boolean hasCaptureFrameRate) {
            this.hasCaptureFrameRate = hasCaptureFrameRate;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
