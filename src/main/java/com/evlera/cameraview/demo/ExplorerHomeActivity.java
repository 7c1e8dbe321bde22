/*
 * Lists the document folders kept in the hidden .DocScanner directory of external storage, newest
 * first, with a page count for each. Storage permission is asked for in onCreate, and listFolders
 * runs both in onResume and when the permission answer arrives, so the list is rebuilt each time
 * the screen returns. Tapping a folder writes its path and name to TinyDB, where the folder screen
 * reads them back. Scan clears the sub-folder flag first, so the camera starts a new document.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrivio.firebase.utils.TinyDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * The home of the documents: the folders under .DocScanner, newest first. A folder opens in the
 * folder screen; Scan starts a new document with the camera.
 */
public class ExplorerHomeActivity extends AppCompatActivity {

    /**
     * Request code that lets onRequestPermissionsResult tell the storage answer apart from any
     * other.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_home);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        tvEmpty = findViewById(R.id.tvEmpty);
        findViewById(R.id.btnScan).setOnClickListener(v -> {
            // The flag is reset so pages taken now go into a new folder rather than the one last
            // opened.
            new TinyDB(this).setIsFromSubFolder(false);
            startActivity(new Intent(this, CameraActivity.class));
        });
        // Without the permission the list stays unloaded until the user answers, and listing is
        // left to the result callback.
        if (!storageGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on each return so that folders added or emptied meanwhile show up.
        if (storageGranted()) {
            listFolders();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the live permission state rather than grantResults, so a denied answer leaves the
        // list unloaded.
        if (requestCode == STORAGE_PERMISSION_REQUEST && storageGranted()) {
            listFolders();
        }
    }

    private boolean storageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void listFolders() {
        // listFiles returns null when the directory does not exist or cannot be read, for example
        // before the first scan.
        File[] found = new File(Environment.getExternalStorageDirectory(), ".DocScanner").listFiles(File::isDirectory);
        List<File> folders = found == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(found));
        // Descending modification time, so a folder with lastModified 2000 lists above one with
        // 1000.
        folders.sort(Comparator.comparingLong(File::lastModified).reversed());
        // A new adapter is made on every listing instead of updating the old one. The empty text
        // shows only when no folder was found.
        recyclerView.setAdapter(new FolderAdapter(folders));
        tvEmpty.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {
        private final List<File> folders;

        FolderAdapter(List<File> folders) {
            this.folders = folders;
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_folder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
            File folder = folders.get(position);
            // Counts only plain files whose names do not start with a dot, so the hidden ".SRC_"
            // source copies beside each page are left out. A folder holding a.jpg and .SRC_a.jpg
            // shows 1.
            File[] files = folder.listFiles(file -> file.isFile() && !file.getName().startsWith("."));
            // Every dot is stripped for display, as the folder screen does.
            holder.tvFolderName.setText(folder.getName().replace(".", ""));
            // listFiles gives null if the folder vanished after listing, and that counts as zero
            // pages.
            holder.tvFolderCount.setText(getString(R.string.pages_count, files == null ? 0 : files.length));
            holder.itemView.setOnClickListener(v -> {
                TinyDB tinyDB = new TinyDB(ExplorerHomeActivity.this);
                tinyDB.setSubFolderPath(folder.getAbsolutePath());
                // The full name is stored, dots included, unlike the displayed text.
                tinyDB.setSubFolderName(folder.getName());
                startActivity(new Intent(ExplorerHomeActivity.this, ExplorerSubActivity.class));
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        class FolderHolder extends RecyclerView.ViewHolder {
            final TextView tvFolderName;
            final TextView tvFolderCount;

            FolderHolder(View view) {
                super(view);
                tvFolderName = view.findViewById(R.id.tvFolderName);
                tvFolderCount = view.findViewById(R.id.tvFolderCount);
            }
        }
    }
}
