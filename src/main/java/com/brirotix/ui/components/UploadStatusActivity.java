package com.brirotix.ui.components;

import unnamed.UploadStatusStore;

/** An activity that keeps the upload state of the items its lists show. */
public interface UploadStatusActivity {
    UploadStatusStore getUploadStatusStore();
}
