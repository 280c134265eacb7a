/*
 * Holds an immutable set of media facts made through Builder: each optional value travels with its
 * own has-flag, and the flag, not the value, says whether the value is known. Builder setters set
 * values and flags separately, so setting a value alone leaves its flag false and callers must set
 * both. Unset values stay at Java defaults, 0 or 0.0, whatever the flag says. Only kind is
 * required, given to the Builder constructor.
 */
package com.brirotix.decoder;

/** What is known of a media file, each value with a flag that says whether it is known. */
public final class MediaInfo {

    /**
     * kind has no flag: every instance has one, fixed when the Builder is made.
     */
    private final int kind;
    private final boolean hasFrameRate;
    private final double frameRate;
    private final boolean hasCaptureFrameRate;
    private final double captureFrameRate;
    /**
     * hasSize covers width and height together.
     */
    private final boolean hasSize;
    private final int width;
    private final int height;
    /**
     * rotation has no flag of its own and is returned whether or not hasSize is set.
     */
    private final int rotation;
    private final boolean hasDuration;
    private final long duration;
    private final boolean hasBitrate;
    private final long bitrate;
    private final boolean hasDate;
    private final long date;
    /**
     * Minutes, from setDate's offsetMinutes; set together with date and gated by no flag of its
     * own.
     */
    private final int dateOffset;

    /**
     * Copies every Builder field, so later changes to the Builder do not reach an instance already
     * built.
     */
    private MediaInfo(Builder builder) {
        kind = builder.kind;
        hasFrameRate = builder.hasFrameRate;
        frameRate = builder.frameRate;
        hasCaptureFrameRate = builder.hasCaptureFrameRate;
        captureFrameRate = builder.captureFrameRate;
        hasSize = builder.hasSize;
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
        hasDuration = builder.hasDuration;
        duration = builder.duration;
        hasBitrate = builder.hasBitrate;
        bitrate = builder.bitrate;
        hasDate = builder.hasDate;
        date = builder.date;
        dateOffset = builder.dateOffset;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Check this before getFrameRate; with the flag false the value is whatever was set, 0.0 if
     * nothing was.
     */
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

    public boolean hasSize() {
        return hasSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean hasDuration() {
        return hasDuration;
    }

    public long getDuration() {
        return duration;
    }

    public boolean hasBitrate() {
        return hasBitrate;
    }

    public long getBitrate() {
        return bitrate;
    }

    public boolean hasDate() {
        return hasDate;
    }

    public long getDate() {
        return date;
    }

    public int getDateOffset() {
        return dateOffset;
    }

    /**
     * Mutable; build can be called more than once, each call making a new instance from the
     * current fields.
     */
    public static final class Builder {
        private final int kind;
        private boolean hasFrameRate;
        private double frameRate;
        private boolean hasCaptureFrameRate;
        private double captureFrameRate;
        private boolean hasSize;
        private int width;
        private int height;
        private int rotation;
        private boolean hasDuration;
        private long duration;
        private boolean hasBitrate;
        private long bitrate;
        private boolean hasDate;
        private long date;
        private int dateOffset;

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

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Width, height and rotation are set one by one; call this to mark the size known, as in
         * setWidth(1920).setHeight(1080).setHasSize(true).
         */
        public Builder setHasSize(boolean hasSize) {
            this.hasSize = hasSize;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setHasDuration(boolean hasDuration) {
            this.hasDuration = hasDuration;
            return this;
        }

        public Builder setBitrate(long bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setHasBitrate(boolean hasBitrate) {
            this.hasBitrate = hasBitrate;
            return this;
        }

        public Builder setHasDate(boolean hasDate) {
            this.hasDate = hasDate;
            return this;
        }

        /**
         * The one setter that takes two values; it still leaves hasDate as it was.
         */
        public Builder setDate(long date, int offsetMinutes) {
            this.date = date;
            this.dateOffset = offsetMinutes;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
