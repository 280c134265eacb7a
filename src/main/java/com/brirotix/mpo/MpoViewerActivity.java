/*
 * Reads the whole stream named by the intent's "EXTRA_URI" string, or else the media item id, into
 * memory. It cuts the bytes into JPEG images and shows them one at a time. onCreate must finish
 * reading and splitting before show runs, because show and the tap listener only read the pictures
 * list that split fills. If reading fails, the activity finishes before any listener is set.
 */
package com.brirotix.mpo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.MediaUris;

/**
 * Shows the pictures of a multi-picture (MPO) file, one after the other: a tap goes to the next.
 * The file is a run of JPEG images, each starting with the bytes FF D8 FF.
 */
public class MpoViewerActivity extends Activity {

    /**
     * Holds only the images that decoded, in file order, so it can hold fewer entries than there
     * are FF D8 FF markers.
     */
    public final List<Bitmap> pictures = new ArrayList<>();
    public ImageView view;
    /**
     * Index into pictures of the image on screen; show keeps it below pictures.size().
     */
    public int shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uri = getIntent().getStringExtra("EXTRA_URI");
        Uri source = uri != null ? Uri.parse(uri)
                : MediaUris.getItemUri(getIntent().getLongExtra("EXTRA_MEDIA_ITEM_ID", Long.MIN_VALUE));
        view = new ImageView(this);
        setContentView(view);
        // Try-with-resources closes the stream on both success and failure. Any IOException or
        // runtime exception during reading or decoding lands in the catch below.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtils.copy(in, bytes);
            split(bytes.toByteArray());
        } catch (IOException | RuntimeException e) {
            finish();
            return;
        }
        // Each tap asks for the next index and show wraps it with a modulo. With three pictures, a
        // tap on index 2 calls show(3), and 3 % 3 gives 0.
        view.setOnClickListener(v -> show(shown + 1));
        show(0);
    }

    void split(byte[] data) {
        List<Integer> starts = new ArrayList<>();
        // The bound i + 2 < data.length keeps data[i + 2] inside the array, so input shorter than
        // three bytes yields no starts.
        for (int i = 0; i + 2 < data.length; i++) {
            if ((data[i] & 0xff) == 0xff && (data[i + 1] & 0xff) == 0xd8 && (data[i + 2] & 0xff) == 0xff) {
                starts.add(i);
            }
        }
        for (int i = 0; i < starts.size(); i++) {
            // Each image runs from its start to the next start, or to the end of the data for the
            // last one. With starts 0 and 5000 in 12000 bytes, the slices are [0, 5000) and [5000,
            // 12000).
            int end = i + 1 < starts.size() ? starts.get(i + 1) : data.length;
            Bitmap picture = BitmapFactory.decodeByteArray(data, starts.get(i), end - starts.get(i));
            if (picture != null) {
                pictures.add(picture);
            }
        }
    }

    public void show(int index) {
        // With nothing decoded, the ImageView is left empty.
        if (pictures.isEmpty()) {
            return;
        }
        shown = index % pictures.size();
        view.setImageBitmap(pictures.get(shown));
    }
}
