package com.evlera.cameraview.demo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belrivio.firebase.utils.TinyDB;
import com.evlera.cameraview.utils.AppPreferences;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

/**
 * The privacy notice of the first start. Accepting records it for the splash, then goes on to the
 * intro while it has not been shown, else to the documents.
 */
public class ActivityPrivacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.btnAccept).setOnClickListener(v -> {
            new TinyDB(this).setIsPrivacyFirstTime(true);
            if (!AppPreferences.getInstance().getBoolean(this, "is_demo_shown", false)) {
                startActivity(new Intent(this, DemoActivityKts.class).putExtra("splash", "splash"));
            } else {
                startActivity(new Intent(this, ExplorerHomeActivity.class));
            }
            finish();
        });
    }
}
