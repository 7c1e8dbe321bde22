package com.evlera.cameraview.demo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * A page of a folder, full size. Delete removes the page and its hidden source copy and returns
 * "isDeleted" with the page's "position"; re-crop crops the page again from its source copy; the
 * signature screen writes a signature or text into the page.
 */
public class ImagePopupActivity extends AppCompatActivity {
    private static final int SIGN_REQUEST = 1;
    private String imgPathG;
    private String subFolderPath;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_popup);
        imgPathG = getIntent().getStringExtra("imgPathG");
        subFolderPath = getIntent().getStringExtra("subFolderPath");
        image = findViewById(R.id.imgPopup);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.btnDelete).setOnClickListener(v -> new AlertDialog.Builder(this, R.style.CustomRewardDialogStyle)
                .setTitle(R.string.delete_file)
                .setMessage(R.string.sure_to_want_to_delete_file)
                .setPositiveButton(R.string.del, (dialog, which) -> delete())
                .setNegativeButton(R.string.no, null)
                .show());
        findViewById(R.id.btnRecrop).setOnClickListener(v -> startActivity(new Intent(this, PicturePreviewActivity.class)
                .putExtra("FLAG_STATUS", "RECROP")
                .putExtra("imgPathG", imgPathG)
                .putExtra("srcPathG", sourceFile().getPath())
                .putExtra("subFolderPath", subFolderPath)));
        // The signature screen saves into imgPathG; onResume then shows the signed page.
        findViewById(R.id.btnSign).setOnClickListener(v -> startActivityForResult(new Intent(this, AddSignatureActivity.class)
                .putExtra("imgPathG", imgPathG)
                .putExtra("imgPath", imgPathG)
                .putExtra("srcPathG", sourceFile().getPath())
                .putExtra("subFolderPath", subFolderPath), SIGN_REQUEST));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read from the file each time, as re-crop rewrites it.
        Glide.with(this).load(imgPathG).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(image);
    }

    /** The untouched copy the page was cropped from: ".SRC_" and the page's name up to its first dot. */
    private File sourceFile() {
        String name = new File(imgPathG).getName();
        return new File(subFolderPath, ".SRC_" + name.substring(0, name.indexOf('.')) + ".jpg");
    }

    private void delete() {
        new File(imgPathG).delete();
        sourceFile().delete();
        setResult(RESULT_OK, new Intent()
                .putExtra("isDeleted", true)
                .putExtra("position", getIntent().getIntExtra("position", 0)));
        finish();
    }
}
