/*
 * Activity that trims a video by copying samples without re-encoding. onCreate resolves the file
 * path from the intent's data and builds a range bar with a Save button. save makes an output
 * file, and trim copies every track's samples from the sync point before the start to the end time
 * into an MP4 muxer, shifting timestamps so the start is zero. On success the output path is
 * returned as the result, and on any failure the file is deleted and a toast shown.
 */
package com.brirotix.videoediting;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirotix.gallery.R;
import com.brirotix.ui.components.video.RangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.ContentQuery;
import unnamed.FileUtils;
import unnamed.MediaItemFields;

/**
 * Trims an mp4 video (the data URI, an app media item): the range bar picks the part to keep,
 * "Save" copies that part's samples into a new file beside it and returns its path as
 * "extraOutputPath".
 */
public class VideoTrimActivity extends Activity {

    public static final String EXTRA_OUTPUT_PATH = "extraOutputPath";

    public RangeSeekBar range;
    public String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = new ContentQuery(this, getIntent().getData()).getString(MediaItemFields.PATH);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        range = new RangeSeekBar(this, null);
        Button save = new Button(this);
        save.setText(R.string.video_trim_save);
        save.setOnClickListener(v -> save());
        root.addView(range, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        root.addView(save);
        setContentView(root);
    }

    public void save() {
        File output = FileUtils.getOutputFile(new File(path));
        try {
            trim(path, output.getPath(), range.getMinValue(), range.getMaxValue());
        } catch (IOException | RuntimeException e) {
            output.delete();
            Toast.makeText(this, R.string.trim_video_fail, Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_PATH, output.getPath()));
        finish();
    }

    public static void trim(String input, String output, float from, float to) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(input);
        MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Maps each extractor track index to its muxer index. All tracks are selected, so samples
        // arrive interleaved.
        int[] tracks = new int[extractor.getTrackCount()];
        long duration = 0;
        for (int i = 0; i < tracks.length; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                // The longest track's duration, in microseconds, is the base that from and to
                // scale.
                duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
            }
            tracks[i] = muxer.addTrack(format);
            extractor.selectTrack(i);
        }
        // from and to act as fractions: for 10,000,000 µs, 0.2 and 0.5 give a start of 2,000,000
        // and an end of 5,000,000.
        long start = (long) (duration * from);
        long end = (long) (duration * to);
        muxer.start();
        // Seeking to the previous sync sample keeps the first frame decodable. Samples before
        // start then get negative presentation times.
        extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Stops at end of stream (negative size) or at the first sample of any track past end.
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() <= end) {
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime() - start;
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        muxer.stop();
        muxer.release();
        extractor.release();
    }
}
