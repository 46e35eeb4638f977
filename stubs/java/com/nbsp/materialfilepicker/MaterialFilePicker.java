// Stand-in for the file picker library (com.nbsp.materialfilepicker), which no registry serves:
// a builder that opens FilePickerActivity for a result; the chosen file's path comes back to the
// activity's onActivityResult as the extra FilePickerActivity.RESULT_FILE_PATH.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {
    private Activity mActivity;
    private int mRequestCode;
    private boolean mShowHidden;

    public MaterialFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** Whether a name filter also hides directories; no filter is offered here, so nothing to hide. */
    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        mShowHidden = show;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, mShowHidden);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
