package com.belrivio.firebase;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * Shown when the app was blocked remotely (BlockAppCheck): a notice and a button that opens the
 * "url" it is given. Back leaves the app.
 */
public class BlockAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_app);
        String url = getIntent().getStringExtra("url");
        findViewById(R.id.btnOpen).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, url, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
