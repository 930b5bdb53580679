/*
 * Starts one FolderScanTask per folder of the named category and appends each report to files as
 * it arrives, so the grid can grow more than once. Check boxes toggle File objects in picked, and
 * deleting removes the picked files from disk and from the grid. The grid's column count comes
 * from columns(), which subclasses change.
 */
package com.application.whatsCleanner.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.filemanager.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import app.cleaner.common.FolderScanTask;
import app.cleaner.common.ScanEvent;
import app.cleaner.common.listener.FileScanCallback;
import app.cleaner.common.util.FileUtils;

/**
 * Shows the files of the category named by the "name" extra, in a grid; the user picks files and
 * deletes them. After a delete a sticky ScanEvent with code 8888 asks the cleaner list to rescan.
 */
public class FileDisplayGrid extends AppCompatActivity implements FileScanCallback {
    /**
     * Every file this screen's scans have reported so far, in arrival order; these are the
     * adapter's rows.
     */
    public final ArrayList<File> files = new ArrayList<>();
    /**
     * The files the user has checked; they are the same File objects that files holds.
     */
    public final ArrayList<File> picked = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new FileAdapter();

    /** The scan types (see FolderScanTask) whose folders hold a category's files. */
    static int[] scanTypes(String name) {
        // String.valueOf turns a missing name into "null", so the switch never sees null and falls
        // to the empty default; "Image", for example, gives the older and newer image folders, 1
        // and 12.
        switch (String.valueOf(name)) {
            case "Image": return new int[]{1, 12};
            case "Video": return new int[]{2, 11};
            case "Audio": return new int[]{3, 13};
            case "Voice": return new int[]{4};
            case "Doc": return new int[]{5, 14};
            case "Database": return new int[]{6};
            case "Gif": return new int[]{7, 10};
            case "ProfilePic": return new int[]{8};
            case "WallPaper": return new int[]{9};
            default: return new int[0];
        }
    }

    protected int columns() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        String name = getIntent().getStringExtra("name");
        setTitle(name);
        RecyclerView list = findViewById(R.id.fileList);
        list.setLayoutManager(new GridLayoutManager(this, columns()));
        list.setAdapter(adapter);
        findViewById(R.id.deleteSelected).setOnClickListener(v -> deletePicked());
        for (int type : scanTypes(name))
            new FolderScanTask(this).startScan(type);
    }

    public void deletePicked() {
        // With nothing picked, nothing is deleted and no event is posted.
        if (picked.isEmpty())
            return;
        FileUtils.deleteFiles(picked);
        // File equality compares paths, so removeAll drops exactly the picked entries.
        files.removeAll(picked);
        picked.clear();
        adapter.notifyDataSetChanged();
        // Sticky, so EventBus keeps it for a subscriber that registers later, such as a list that
        // was stopped while this screen was up.
        EventBus.getDefault().postSticky(new ScanEvent(8888L));
    }

    @Override
    public void addFiles(ArrayList<File> found, int type, String path) {
        // Type and path are not used; each report only appends, so the files of two folders appear
        // in the order their scans finish.
        files.addAll(found);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanProgress(int type, int numFiles, long size) {
    }

    @Override
    public void hideProgress(int type) {
    }

    /** One check box per file: its name, checked while picked. */
    private class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CheckBox box = new CheckBox(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(box) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CheckBox box = (CheckBox) holder.itemView;
            File file = files.get(position);
            // The listener is removed before setChecked, so rebinding a recycled box does not fire
            // the old listener and add or remove the previous file.
            box.setOnCheckedChangeListener(null);
            box.setText(file.getName());
            box.setChecked(picked.contains(file));
            box.setOnCheckedChangeListener((view, checked) -> {
                if (checked)
                    picked.add(file);
                else
                    picked.remove(file);
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
