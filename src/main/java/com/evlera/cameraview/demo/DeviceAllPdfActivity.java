/*
 * Lists the .pdf files found under external storage with their name, modified time and size, and
 * opens a tapped file in PdfReaderActivity. A native ad is shown above the list unless the
 * "REMOVE_ADS" purchase is recorded. onCreate wires the views, then either starts the background
 * scan at once or shows a dialog whose Allow button requests storage access, with the answer
 * routed back through request code 6505. PdfScanTask walks the storage tree off the main thread
 * and fills the shared pdfList. Only when the walk finishes is that same list handed to
 * PdfListAdapter, so the screen never reads the list while it is still growing.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

import com.evlera.cameraview.model.PdfFile;
import com.evlera.cameraview.utils.MyApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import lib.store.billing.BillingPreferences;
import lib.vendor.services.mobile.analytics.ScreenTracker;
import lib.vendor.services.mobile.analytics.ScreenViewBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class DeviceAllPdfActivity extends AppCompatActivity implements View.OnClickListener {


    private Activity activity;
    private ImageView backButton;
    private AdView adView;
    private RelativeLayout progressLayout;
    private RecyclerView recyclerView;
    private FrameLayout adContainer;
    /**
     * Created in setupRecyclerView and filled by PdfScanTask on a worker thread. The adapter built
     * in showPdfList holds this same reference.
     */
    private ArrayList<PdfFile> pdfList;
    private PdfListAdapter adapter;
    private BillingPreferences prefs;
    private ScreenTracker tracker;
    /**
     * Native ad currently on screen, kept so it can be destroyed when a newer ad replaces it or
     * when the screen is destroyed.
     */
    private NativeAd nativeAd;
    /**
     * Task started by the latest loadPdfFiles call, kept so onDestroy can cancel it.
     */
    private PdfScanTask scanTask;

    /**
     * Requests one native ad for this screen's unit id, with video starting muted. A loaded ad
     * goes to showNativeAd. A failed load is only passed to the superclass, so the ad container is
     * left untouched.
     */
    private void loadNativeAd() {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        new AdLoader.Builder(activity, activity.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_All_PDF_ACTIVITY_UNIT_ID))
                .forNativeAd(unifiedNativeAd -> showNativeAd(unifiedNativeAd))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();


                    }
                })
                .withNativeAdOptions(adOptions)
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, in initViews. It behaves like the
        // system back key.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_all_pdf);

        // initViews must come first because it sets the activity field that hasStoragePermission
        // and the permission dialog use.
        initViews();
        // setupRecyclerView creates pdfList, which the scan fills, so it has to run before
        // loadPdfFiles.
        setupRecyclerView();

        // Loading starts at once only when read is granted. Otherwise the dialog
        // runs first and loading waits for onRequestPermissionsResult.
        if (hasStoragePermission()) {
            loadPdfFiles();
        } else {
            showPermissionDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (scanTask != null) {
            // cancel(false) does not interrupt the worker thread. Once cancelled, AsyncTask skips
            // onPostExecute, so the views of a destroyed screen are never updated.
            scanTask.cancel(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 6505 is the code passed in requestStoragePermission. grantResults[0] answers
        // READ_EXTERNAL_STORAGE because read is first in that request's array. An empty result, as
        // when the request is interrupted, is ignored and leaves the screen without a list.
        if (requestCode == 6505 && grantResults.length > 0) {
            boolean readExternalFileAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (readExternalFileAccepted) {
                loadPdfFiles();
            } else {

                Toast.makeText(DeviceAllPdfActivity.this, "Allow permission to read pdf files!", Toast.LENGTH_SHORT).show();

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // tracker is assigned in initViews during onCreate, which always runs before onResume.
        tracker.setScreenName("Activity==> DeviceAllPdfActivity");
        tracker.send(new ScreenViewBuilder().build());
        if (adView != null) {
            adView.resume();
        }
    }

    private void initViews() {

        activity = DeviceAllPdfActivity.this;
        tracker = ((MyApplication) getApplication()).getTracker();
        progressLayout = findViewById(R.id.progressbarlay);
        backButton = findViewById(R.id.iv_back);
        adContainer = findViewById(R.id.frameLayoutMain);
        recyclerView = findViewById(R.id.recyclerView);

        backButton.setOnClickListener(this);

        prefs = new BillingPreferences(activity);

        // Ads load only while the "REMOVE_ADS" purchase is not recorded; otherwise adContainer is
        // never filled.
        if (!prefs.isPurchased("REMOVE_ADS")) {
            loadNativeAd();
        }

    }

    /**
     * Builds and fills the new ad view first, then destroys the previous ad and keeps the new one.
     * The container is cleared before adding, so only one ad view is shown at a time.
     */
    private void showNativeAd(final NativeAd nativeAd) {

        if (activity != null) {
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_advance_text_add_sign, null);
            populateAdView(nativeAd, adView);
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
            this.nativeAd = nativeAd;
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Binds each asset view to its id in the layout, then fills it from the ad. The SDK is given
     * the ad only at the end, after every view is registered.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // Some assets are guaranteed to be in every NativeAd.
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // A missing call to action hides the button with INVISIBLE, which keeps its space. A
        // missing icon below uses GONE, which collapses it.
        if (nativeAd.getCallToAction() == null) {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            }
        } else {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
            }
            if (adView.getCallToActionView() != null) {
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }

        if (nativeAd.getIcon() != null) {
            if (adView.getIconView() != null) {
                ((ImageView) adView.getIconView())
                        .setImageDrawable(nativeAd.getIcon()
                                .getDrawable());
            }
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            if (adView.getIconView() != null) {
                adView.getIconView().setVisibility(View.GONE);
            }
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }

    private boolean hasStoragePermission() {
        // Listing only reads; newer platforms no longer grant write access to shared storage.
        int readExternalPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return readExternalPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each call starts a new task and overwrites scanTask.
     */
    private void loadPdfFiles() {


        (scanTask = new PdfScanTask()).execute();

    }

    private void requestStoragePermission() {

        // The code 6505 must match the check in onRequestPermissionsResult. Read is listed first
        // because that handler looks only at grantResults[0].
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6505);

    }

    private void setupRecyclerView() {
        pdfList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A fixed size lets RecyclerView skip re-measuring the list view itself when its items
        // change.
        recyclerView.setHasFixedSize(true);
    }

    private void showPdfList() {
        // Called only after the scan completes. The adapter receives pdfList itself, so it shows
        // exactly what the walk collected.
        adapter = new PdfListAdapter(activity, pdfList);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Explains the request before the system prompt. Only Allow calls requestStoragePermission;
     * Deny just shows a toast. Loading stays pending until a grant reaches
     * onRequestPermissionsResult.
     */
    private void showPermissionDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomRewardDialogStyle);
        // set title
        alertDialogBuilder.setTitle("Storage Permission");

        // set dialog message
        alertDialogBuilder
                .setMessage("Please allow storage permission to read pdf files")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestStoragePermission();

                    }
                })
                .setNegativeButton("Deny", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(activity, "Allow permission to read pdf files!", Toast.LENGTH_SHORT).show();

                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
        // Dialog buttons exist only after show(), so their colors are set afterwards.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorSelected));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.colorSelected));

    }

    public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.PdfViewHolder> {
        private Context context;
        private ArrayList<PdfFile> pdfFiles;

        public PdfListAdapter(Context context, ArrayList<PdfFile> pdfFiles) {
            this.context = context;
            this.pdfFiles = pdfFiles;
        }

        /**
         * Returns a file's length in bytes or, for a directory, the recursive sum over its
         * contents. The rows here are plain files, because the scan never adds directories.
         */
        public long getFileSize(File file) {
            if (!file.isDirectory()) {
                return file.length();
            } else {
                long size = 0;
                for (File subfile : file.listFiles()) {
                    size += getFileSize(subfile);
                }
                return size;
            }
        }

        /**
         * Divides bytes by 1000 to get KB, and divides again by 1024 once that reaches 1024. For
         * example, 2,048,000 bytes gives 2048.0, which becomes 2.0, while 512,000 bytes stays
         * 512.0.
         */
        public double getDisplaySize(File file) {
            double size = getFileSize(file) / 1000.0;

            if (size >= 1024) {
                return size / 1024.0;
            } else {
                return size;
            }
        }

        @Override
        public void onBindViewHolder(final PdfViewHolder holder,
                                     final int position) {
//      Load the data here

            final File file = pdfFiles.get(position).getFile();

            holder.pdfNameView.setText(file.getName());

            // Locale.ENGLISH keeps the digits fixed. The pattern shows day-month-year and 24-hour
            // time from lastModified.
            SimpleDateFormat sfd = new SimpleDateFormat("dd-MM-yyyy HH:mm",
                    Locale.ENGLISH);
            holder.fileDateView.setText(sfd.format(file.lastModified()));

            double mFileSize = getDisplaySize(file);

            // Repeats the threshold from getDisplaySize so the unit matches the number: 2,048,000
            // bytes prints "2.00 MB" and 512,000 bytes prints "512.00 KB". The default locale may
            // print a comma as the decimal separator.
            if (getFileSize(file) / 1000.0 >= 1024) {
                holder.fileSizeView
                        .setText(String.format(Locale.getDefault(), "%.2f MB", mFileSize));
            } else {
                holder.fileSizeView
                        .setText(String.format(Locale.getDefault(), "%.2f KB", mFileSize));
            }


            // The listener captures this row's file, so a tap opens PdfReaderActivity with that
            // file's absolute path in the "pdfpath" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent pdfintent = new Intent(context, PdfReaderActivity.class);
                    pdfintent.putExtra("pdfpath", file.getAbsolutePath());
                    context.startActivity(pdfintent);

                }
            });

        }

        @Override
        public PdfViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_pdf_item_linear, parent, false);

            return new PdfViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return pdfFiles.size();
        }


        public class PdfViewHolder extends RecyclerView.ViewHolder {


            private TextView pdfNameView;

            private TextView fileDateView;
            private TextView fileSizeView;

            public PdfViewHolder(View itemView) {
                super(itemView);

                this.pdfNameView = itemView.findViewById(R.id.tv_pdf_name);
                this.fileDateView = itemView.findViewById(R.id.tv_file_date);
                this.fileSizeView = itemView.findViewById(R.id.tv_file_size);

            }


        }
    }

    /**
     * This inner task holds a reference to the enclosing activity while it runs; the screen
     * cancels it when it is destroyed, and the walk stops at the next entry.
     */
    @SuppressLint("StaticFieldLeak")
    private class PdfScanTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Starts at the root of primary external storage. This runs on a worker thread, so no
            // views are touched here.
            File fileRoot = new File(Environment.getExternalStorageDirectory()
                    .toString());
            scanDirectory(fileRoot);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the walk. Here the finished list is attached and the
            // progress layout shown in onPreExecute is hidden.
            super.onPostExecute(aVoid);

            Log.e("ReadAllPdfFiles", "pdfArrayListSize: " + pdfList.size());

            showPdfList();


            progressLayout.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Walks the tree depth first. Each directory's entries are sorted newest first and handled
         * in that order, and subdirectories are entered as they come up, so the final list follows
         * the walk rather than a global date order. listFiles returns null for unreadable paths,
         * and those paths are skipped.
         */
        public void scanDirectory(File directory) {
            File[] fileslist = directory.listFiles();
            if (fileslist != null) {
                // THIS COMPARATOR SORTS THE FILE BY DATE
                Arrays.sort(fileslist, (f1, f2) -> Long.compare(f2.lastModified(),
                        f1.lastModified()));
            }

            if (fileslist != null && fileslist.length > 0) {
                for (File fileEntry : fileslist) {
                    if (isCancelled()) {
                        return;
                    }
                    if (fileEntry.isDirectory()) {
                        scanDirectory(fileEntry);
                    } else {
                        boolean booleanpdf = false;

                        // The match is case sensitive, so a name ending in ".PDF" is not listed.
                        if (fileEntry.getName().endsWith(".pdf")) {
                            booleanpdf = true;
                        } else {
                            booleanpdf = false;
                        }

                        if (booleanpdf) {
                            booleanpdf = false;

                            // skip files whose name is already in the list
                            for (int i = 0; i < pdfList.size(); i++) {
                                if (pdfList.get(i).getFile().getName()
                                        .equals(fileEntry.getName())) {
                                    booleanpdf = true;
                                }
                            }
                            // The check compares names only, ignoring folders. Of two files named
                            // report.pdf in different folders, only the first one reached is kept.
                            // Each new PDF costs one linear pass over the list.
                            if (!booleanpdf) {

                                PdfFile item = new PdfFile(
                                        fileEntry);
                                pdfList.add(item);
                            }
                        }
                    }
                }
            }
        }
    }
}
