/*
 * Shows the device's pictures in a three-column grid and lets the user toggle picks, with the
 * count against the limit in the title. Pictures load once storage read permission is held, either
 * straight away in onCreate or after the permission reply, and a refusal closes the screen. Taps
 * add to or remove from selected, and done returns that list only when it meets minLimit.
 */
package com.evlera.multipleimageselect.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evlera.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.List;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * Picks pictures from the device's media store, newest first: up to "limit" of them and, where
 * "minLimit" is given, at least that many. Done returns them under "images".
 */
public class AlbumSelectActivity extends AppCompatActivity {
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    private final List<Image> images = new ArrayList<>();
    /**
     * Holds the same Image instances that are in images, in tap order; Image does not override
     * equals, so contains and remove here match by identity.
     */
    private final ArrayList<Image> selected = new ArrayList<>();
    private int limit;
    private int minLimit;
    private TextView title;
    private RecyclerView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        // Both bounds default to 1 when the caller passes none, so the screen then asks for
        // exactly one picture.
        limit = getIntent().getIntExtra("limit", 1);
        minLimit = getIntent().getIntExtra("minLimit", 1);
        title = findViewById(R.id.tvAlbumTitle);
        grid = findViewById(R.id.albumGrid);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.btnAlbumBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnAlbumDone).setOnClickListener(v -> done());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as refusal, and the screen finishes without setting a
        // result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            finish();
        }
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA};
        // Only the file path column is read, newest first by date added; a null cursor leaves the
        // list empty and the grid is still set up.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(new Image(cursor.getString(0)));
            }
        }
        grid.setAdapter(new ImagesAdapter());
        updateTitle();
    }

    private void updateTitle() {
        // Fills selected_count with the number picked and the limit, for example 2 and 5.
        title.setText(getString(R.string.selected_count, selected.size(), limit));
    }

    private void done() {
        // With minLimit 2 and one picture picked, a toast asks for more and the screen stays open.
        if (selected.size() < minLimit) {
            Toast.makeText(this, getString(R.string.select_at_least, minLimit), Toast.LENGTH_SHORT).show();
            return;
        }
        // The picks travel as Parcelable Images under the key images, each carrying only its path.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", selected));
        finish();
    }

    private class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageHolder> {

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            Image image = images.get(position);
            Glide.with(AlbumSelectActivity.this).load(image.path).into(holder.picture);
            // The check mark is worked out again on every bind, since holders are reused for other
            // positions.
            holder.check.setVisibility(selected.contains(image) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                // A tap on a picked picture always unpicks it, even at the limit; a new pick is
                // refused with a toast once limit pictures are chosen.
                if (selected.contains(image)) {
                    selected.remove(image);
                } else if (selected.size() < limit) {
                    selected.add(image);
                } else {
                    Toast.makeText(AlbumSelectActivity.this, getString(R.string.select_at_most, limit), Toast.LENGTH_SHORT).show();
                }
                // Rebinding the tapped row redraws its check mark; the title is refreshed on every
                // tap, including a refused one.
                notifyItemChanged(holder.getAdapterPosition());
                updateTitle();
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView picture;
            final View check;

            ImageHolder(View view) {
                super(view);
                picture = view.findViewById(R.id.albumImage);
                check = view.findViewById(R.id.albumCheck);
            }
        }
    }
}
