package com.brirotix.mediaviewer.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A place an item can be dropped on. Its tag names the action it stands for (a PendingAction
 * name); the repeat target also shows the last add's icon, title and collections.
 */
public class DragAndDropTarget extends TextView {

    public CharSequence title;
    public String collectionsInfo;

    public DragAndDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseBitmap(Bitmap bitmap) {
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
    }

    public void setText(String title) {
        this.title = title;
        show();
    }

    public void setCollectionsInfo(String collectionsInfo) {
        this.collectionsInfo = collectionsInfo;
        show();
    }

    void show() {
        super.setText(collectionsInfo == null ? title : title + "\n" + collectionsInfo);
    }

    public boolean contains(int x, int y) {
        if (!isShown()) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        return x >= location[0] && x < location[0] + getWidth() && y >= location[1] && y < location[1] + getHeight();
    }
}
