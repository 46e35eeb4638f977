// Stand-in for the file picker library (com.nbsp.materialfilepicker), which no registry serves:
// a plain list of the files of a directory, starting at external storage. A directory opens,
// ".." goes up, a file ends the activity with RESULT_OK and its path in RESULT_FILE_PATH.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files are added to mFiles and their labels to the adapter in the same order, so a tapped row's
 * position picks its File. A directory that cannot be listed shows only the ".." row, and the root
 * shows no ".." row at all. Names starting with a dot are skipped unless ARG_SHOW_HIDDEN is true.
 */
public class FilePickerActivity extends Activity {
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                if (file.isDirectory()) {
                    show(file);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
                    finish();
                }
            }
        });
        setContentView(list);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        setTitle(dir.getAbsolutePath());
        boolean showHidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
        mFiles.clear();
        mAdapter.clear();
        if (dir.getParentFile() != null) {
            mFiles.add(dir.getParentFile());
            mAdapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (!showHidden && f.getName().startsWith(".")) continue;
                mFiles.add(f);
                mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
    }
}
