/*
 * Shows the decoded content of a scanned QR code on one of several typed result panels and offers
 * actions on it. onCreate reads the stored scan from AppPreferences and ZXing's ResultParser turns
 * it into a ParsedResult. bindResult then picks the vcard, URL, email, SMS or Wi-Fi panel, whose
 * bind method copies the parsed values into string fields and text views. Every button goes
 * through onClick, which reads those string fields to build intents for sharing, copying,
 * emailing, messaging, calling, mapping, adding contacts or joining a Wi-Fi network. A native ad
 * is loaded unless the remove-ads purchase is recorded, and the lifecycle methods pause, resume
 * and destroy adView and release any Wi-Fi network this screen requested.
 */
package com.evlera.cameraview.demo;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import camscanner.documentscanner.pdfreader.scannertoscan.R;

import com.evlera.cameraview.utils.AppPreferences;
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

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import lib.store.billing.BillingPreferences;
import lib.vendor.services.mobile.analytics.ScreenTracker;
import lib.vendor.services.mobile.analytics.ScreenViewBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener, so every action button and the title are dispatched by
 * view id in a single onClick.
 */
public class QrParsingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parsed values are kept here after binding so later button clicks can reuse them. Each one
     * stays null until its bind method finds the matching field, and fields of the types not
     * scanned stay null for the whole screen. When onClick joins them into copy or share text, a
     * null value shows as the literal word null.
     */
    private String smsNumber, smsBody, vcardName, vcardPhone, vcardEmail, vcardCompany, vcardDesignation, vcardAddress, vcardWebsite, url, wifiSsid, wifiPassword, wifiEncryption
                  , emailAddress, emailSubject, emailMessage;
    /**
     * Set to this in onCreate and used as the Context for toasts, ad loading, system services and
     * starting activities, so nothing that reads it may run before onCreate assigns it.
     */
    private Activity activity;
    private ScreenTracker tracker;

    private AppCompatTextView titleText, urlText, smsNumberText, smsBodyText, vcardNameText ,vcardContactText, vcardAddressText, vcardCompanyText, vcardEmailText, vcardDesignationText, vcardWebsiteText
            , emailAddressText, emailSubjectText, emailMessageText,
            wifiSsidText, wifiPasswordText, wifiEncryptionText;
    /**
     * One panel per supported result type. bindResult makes only the panel for the scanned type
     * visible, so the buttons of the other panels cannot be reached.
     */
    private ConstraintLayout emailLayout, smsLayout, wifiLayout, vcardLayout, urlLayout;
    private AppCompatTextView vcardCallButton, vcardShareButton, vcardAddContactButton, vcardShowMapButton, vcardSendEmailButton;
    private AppCompatTextView smsAddContactButton, smsSendButton, smsCopyButton, smsShareButton;
    private AppCompatTextView urlOpenBrowserButton, urlCopyButton, urlShareButton;
    private AppCompatTextView emailSendButton, emailCopyButton, emailShareButton;
    private AppCompatTextView wifiConnectButton, wifiCopyButton,wifiShareButton;
    /**
     * Each lifecycle method calls through adView only after a null check, because the native ad is
     * shown in nativeAdContainer instead.
     */
    private AdView adView;
    private FrameLayout nativeAdContainer;
    private BillingPreferences prefs;
    private InterstitialAd interstitialAd;
    private TextView adStatusText;
    private Runnable hideAdRunnable;
    private Handler handler;
    /**
     * Set by connectWifiApi29. A non-null value tells onDestroy that a network request is still
     * registered and has to be released.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Matches a string made of one or more hexadecimal digits and nothing else. connectLegacyWifi
     * uses it to decide whether a WEP key is passed raw or wrapped in quotes.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("\\p{XDigit}+");
    /**
     * Has to run after setContentView in onCreate, since findViewById only finds views in the
     * inflated layout. setClickListeners and the bind methods would otherwise hit null views.
     */
    private void findViews(){
        nativeAdContainer = findViewById(R.id.frameLayoutMain);
        adStatusText = findViewById(R.id.tv_showing_ad);

        smsNumberText = findViewById(R.id.qr_sms_tv_number);
        smsBodyText = findViewById(R.id.qr_sms_tv_body);
        smsAddContactButton = findViewById(R.id.qr_sms_ll_add_contact);
        smsCopyButton = findViewById(R.id.qr_sms_ll_copy);
        smsSendButton = findViewById(R.id.qr_sms_ll_send_message);
        smsShareButton = findViewById(R.id.qr_sms_ll_share);

        vcardNameText = findViewById(R.id.qr_vcard_tv_name);
        vcardContactText = findViewById(R.id.qr_vcard_tv_contact);
        vcardEmailText = findViewById(R.id.qr_vcard_tv_email);
        vcardCompanyText = findViewById(R.id.qr_vcard_tv_company);
        vcardDesignationText = findViewById(R.id.qr_vcard_tv_designation);
        vcardAddressText = findViewById(R.id.qr_vcard_tv_address);
        vcardWebsiteText = findViewById(R.id.qr_vcard_tv_website);
        vcardAddContactButton = findViewById(R.id.qr_vcard_ll_add_contact);
        vcardCallButton = findViewById(R.id.qr_vcard_ll_call);
        vcardShowMapButton = findViewById(R.id.qr_vcard_ll_show_map);
        vcardShareButton = findViewById(R.id.qr_vcard_ll_share);
        vcardSendEmailButton = findViewById(R.id.qr_vcard_ll_send_email);

        emailAddressText = findViewById(R.id.qr_tv_email_address);
        emailSubjectText = findViewById(R.id.qr_tv_email_subject);
        emailMessageText = findViewById(R.id.qr_tv_email_message);
        emailShareButton = findViewById(R.id.ll_qr_ll_email_share);
        emailSendButton = findViewById(R.id.ll_qr_ll_email_send);
        emailCopyButton = findViewById(R.id.ll_qr_ll_email_copy);

        urlText = findViewById(R.id.qr_tv_url);
        urlShareButton = findViewById(R.id.qr_ll_url_share);
        urlOpenBrowserButton = findViewById(R.id.qr_ll_url_open_browser);
        urlCopyButton = findViewById(R.id.qr_ll_url_copy);

        wifiSsidText = findViewById(R.id.qr_tv_wifi_ssid);
        wifiPasswordText = findViewById(R.id.qr_tv_wifi_pass);
        wifiEncryptionText = findViewById(R.id.qr_tv_wifi_encryption);
        wifiConnectButton = findViewById(R.id.qr_ll_wifi_connect);
        wifiCopyButton = findViewById(R.id.qr_ll_wifi_copy);
        wifiShareButton = findViewById(R.id.qr_ll_wifi_share);

        vcardLayout = findViewById(R.id.const_qr_vcard);
        urlLayout = findViewById(R.id.const_qr_url);
        smsLayout = findViewById(R.id.const_qr_sms);
        emailLayout = findViewById(R.id.const_qr_email);
        wifiLayout = findViewById(R.id.const_qr_wifi);

        titleText = findViewById(R.id.tv_qr_title);

    }

    /**
     * Registers the layout's headline, body, call-to-action and icon views with the NativeAdView,
     * then fills them from the ad. A view that is absent from the inflated layout is skipped by
     * the null checks.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // An ad with no call to action hides the button with INVISIBLE, so the button still holds
        // its space and the layout does not shift.
        if (nativeAd.getCallToAction() == null) {
            if (adView.getCallToActionView() != null)
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }

        // An ad with no icon uses GONE, so the icon gives up its space entirely.
        if (nativeAd.getIcon() != null) {
            if (adView.getIconView() != null)
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            if (adView.getIconView() != null)
                adView.getIconView().setVisibility(View.GONE);
        }

        // setNativeAd is called last, after every asset view is registered and filled, so the ad
        // is bound to a complete view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Each loaded ad inflates a fresh ad view. The container is emptied first, so a second ad
     * replaces the first instead of stacking under it. Nothing is shown once activity is null.
     */
    private void showNativeAd(final NativeAd nativeAd) {
        if (activity != null) {
            NativeAdView adView = (NativeAdView) getLayoutInflater()
                    .inflate(R.layout.native_advance_text_add_sign, null);
            populateAdView(nativeAd, adView);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.addView(adView);
            nativeAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hideAdRunnable calls this. It hides the ad status text every time, but the interstitial is
     * only shown when one has been assigned. App-wide ads are switched off through the AdManager
     * before the interstitial appears.
     */
    private void showInterstitialAd() {
        adStatusText.setVisibility(View.GONE);
        if (interstitialAd != null) {
            if(MyApplication.getAdManager()!=null){
                MyApplication.getAdManager().setAdsEnabled(false);
            }
            interstitialAd.show(activity);
        }
    }

    /**
     * The guard tests the url field, while the intent uses the parameter. onClick passes that same
     * field, so both are the same value. With an empty url, nothing happens.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(this.url)) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            startActivity(webIntent);
        }
    }


    /**
     * The cast depends on bindResult calling this only for EMAIL_ADDRESS results. For each of
     * subject, body and address, a null value leaves both the field and its text view unchanged.
     */
    private void bindEmailResult(ParsedResult qrResult){
        EmailAddressParsedResult emailParsedResult = (EmailAddressParsedResult)qrResult;

        if(emailParsedResult != null){
            if(emailParsedResult.getSubject()!=null){
                emailSubject = emailParsedResult.getSubject();
                emailSubjectText.setText(emailSubject);
            }

            if(emailParsedResult.getBody()!=null){
                emailMessage = emailParsedResult.getBody();
                emailMessageText.setText(emailMessage);
            }

            if(emailParsedResult.getEmailAddress()!=null){
                emailAddress = emailParsedResult.getEmailAddress();
                emailAddressText.setText(emailAddress);
            }
        }
    }

    /**
     * Only the first number of the SMS result is kept. For numbers ["5551234", "5559876"],
     * smsNumber becomes "5551234" and the second number is dropped.
     */
    private void bindSmsResult(ParsedResult qrResult){
        SMSParsedResult smsParsedResult = (SMSParsedResult)qrResult;
        if(smsParsedResult != null){
            if(smsParsedResult.getBody()!=null){
                smsBody = smsParsedResult.getBody();
                smsBodyText.setText(smsBody);
            }

            if(smsParsedResult.getNumbers()!=null){
                List<String> numberList = Arrays.asList(smsParsedResult.getNumbers());
                if(numberList.size()>0){
                    smsNumber = numberList.get(0);
                    smsNumberText.setText(smsNumber);
                }
            }
        }
    }

    /**
     * The URI is stored exactly as parsed. The open, copy and share actions all read this url
     * field.
     */
    private void bindUrlResult(ParsedResult qrResult){
        URIParsedResult urlParseResult = (URIParsedResult)qrResult;
        if(urlParseResult != null){
            if(urlParseResult.getURI()!=null){
                url = urlParseResult.getURI();
                urlText.setText(url);
            }
        }
    }

    /**
     * The encryption string is stored unchanged. Both Wi-Fi connect paths later match it by
     * upper-cased substring, so "WPA", "wpa2" and "WPA/WPA2" are treated alike.
     */
    private void bindWifiResult(ParsedResult qrResult){
        WifiParsedResult wifiParsedResult = (WifiParsedResult)qrResult;
        if(wifiParsedResult!=null){
            if(wifiParsedResult.getSsid()!=null){
                wifiSsid = wifiParsedResult.getSsid();
                wifiSsidText.setText(wifiSsid);
            }

            if(wifiParsedResult.getNetworkEncryption()!=null){
                wifiEncryption = wifiParsedResult.getNetworkEncryption();
                wifiEncryptionText.setText(wifiEncryption);
            }

            if(wifiParsedResult.getPassword() != null){
                wifiPassword = wifiParsedResult.getPassword();
                wifiPasswordText.setText(wifiPassword);
            }
        }
    }

    /**
     * For every multi-valued vcard field (names, phones, emails, addresses, URLs), only the first
     * entry is shown and stored. Title and organisation are single strings and are copied as they
     * are.
     */
    private void bindVcardResult(ParsedResult qrResult){
        AddressBookParsedResult cardParsedResult = (AddressBookParsedResult)qrResult;
        if(cardParsedResult!=null){

            if(cardParsedResult.getNames() != null){
                List<String> nameList = Arrays.asList(cardParsedResult.getNames());
                if(nameList.size()>0){
                    vcardName = nameList.get(0);
                    vcardNameText.setText(vcardName);
                }
            }
            if(cardParsedResult.getPhoneNumbers() != null){

                // The phone types are read in parallel with the phone numbers, so the type at
                // index i describes the number at index i.
                if(cardParsedResult.getPhoneTypes() != null) {
                    List<String> phoneStrList = Arrays.asList(cardParsedResult.getPhoneNumbers());
                    List<String> phoneTypeList = Arrays.asList(cardParsedResult.getPhoneTypes());
                    Log.e("qrVcardParsing","phoneTypeList.size(): "+phoneTypeList.size());
                    Log.e("qrVcardParsing","phoneTypeList: "+Arrays.toString(cardParsedResult.getPhoneTypes()));
                    Log.e("qrVcardParsing","phoneStrList.size(): "+phoneStrList.size());
                    Log.e("qrVcardParsing","phoneStrList.: "+phoneStrList.get(0));

                    if (phoneStrList.size() > 0 && phoneTypeList.size() > 0) {

                        // prefer a number typed as cell or tel, otherwise take the first one
                        int cell = -1;
                        // Finds the first index whose type, lower-cased, contains "cell" or "tel".
                        // For types [null, "WORK", "CELL"], the loop skips the null at 0 and stops
                        // at 2, so the number at index 2 is used. A type containing both words
                        // stops the loop just the same.
                        for (int i = 0; i < phoneTypeList.size(); i++) {
                            if (phoneTypeList.get(i) != null && phoneTypeList.get(i).toLowerCase().contains("cell")
                                    || (phoneTypeList.get(i) != null && phoneTypeList.get(i).toLowerCase().contains("tel"))) {
                                cell = i;
                                break;
                            }
                        }

                        // When no type matched, the first number is the fallback. For types
                        // ["WORK", "HOME"], index 0 is used.
                        if (cell != -1) {
                            vcardPhone = phoneStrList.get(cell);
                            vcardContactText.setText(vcardPhone);
                        } else if(phoneStrList.size()>0){
                            vcardPhone= phoneStrList.get(0);
                            vcardContactText.setText(vcardPhone);
                        }
                    }
                }else{
                    Log.e("getPhoneTypes","null ");
                    // Without a types array there is nothing to prefer, so the first number is
                    // taken.
                    List<String> phoneStrList = Arrays.asList(cardParsedResult.getPhoneNumbers());
                    if(phoneStrList.size()>0){
                        phoneStrList.size();
                        vcardPhone = phoneStrList.get(0);
                        vcardContactText.setText(vcardPhone);
                    }
                }
            }else{
                Log.e("getPhoneNumbers","null ");
            }


            if(cardParsedResult.getEmails()!= null){
                List<String> emailList = Arrays.asList(cardParsedResult.getEmails());
                if(emailList.size()>0){
                    vcardEmail = emailList.get(0);
                    vcardEmailText.setText(vcardEmail);
                }
            }

            if(cardParsedResult.getAddresses()!= null){
                List<String> addressList = Arrays.asList(cardParsedResult.getAddresses());
                if(addressList.size()>0){
                    vcardAddress = addressList.get(0);
                    // Newlines inside the address become spaces, so it fits on one line in the
                    // view, the share text and the map query. For example "1 Main St\nSpringfield"
                    // becomes "1 Main St Springfield".
                    vcardAddress = vcardAddress.replace("\n"," ");      //formatting address return by scaning code
                    vcardAddressText.setText(vcardAddress);
                }
            }

            if(cardParsedResult.getURLs()!=null){
                List<String> websiteList = Arrays.asList(cardParsedResult.getURLs());
                if(websiteList.size()>0){
                    vcardWebsite = websiteList.get(0);
                    vcardWebsiteText.setText(vcardWebsite);
                }
            }

            if(cardParsedResult.getTitle()!=null){
                vcardDesignation = cardParsedResult.getTitle();
                vcardDesignationText.setText(vcardDesignation);
            }

            if(cardParsedResult.getOrg() != null){
                vcardCompany = cardParsedResult.getOrg();
                vcardCompanyText.setText(vcardCompany);
            }
        }
    }

    /**
     * Takes its values as parameters so the vcard panel and the email panel can share it. Nothing
     * happens when the address is empty. The message/rfc822 type limits the chooser to
     * mail-capable apps, and when no app can take the intent a toast is shown instead of a crash.
     */
    private void sendEmail(String emailAddress, String emailSubject, String emailMessage){
        if(!TextUtils.isEmpty(emailAddress)){
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.setType("message/rfc822");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
            Email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            Email.putExtra(Intent.EXTRA_TEXT, emailMessage);
            try {
                startActivity(Intent.createChooser(Email, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(activity,"There are no email clients installed.",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Unlike the other actions, this one has no empty guard: the messaging screen opens even when
     * both number and body are empty. The "address" and "sms_body" extras are only added when they
     * have text, so the user fills in whatever is missing.
     */
    private void sendSms() {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");

        if(!TextUtils.isEmpty(smsNumber)){
            smsIntent.putExtra("address", smsNumber);
        }

        if(!TextUtils.isEmpty(smsBody)){
            smsIntent.putExtra("sms_body", smsBody);
        }

        // FLAG_ACTIVITY_NEW_TASK starts the messaging app in its own task instead of stacking it
        // on this screen's task.
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(smsIntent);
    }

    /**
     * Registers this activity for every button on all five panels, whether or not that panel is
     * visible. The title is included because tapping it closes the screen.
     */
    private void setClickListeners(){
        wifiConnectButton.setOnClickListener(this);
        wifiCopyButton.setOnClickListener(this);
        wifiShareButton.setOnClickListener(this);

        urlShareButton.setOnClickListener(this);
        urlOpenBrowserButton.setOnClickListener(this);
        urlCopyButton.setOnClickListener(this);

        titleText.setOnClickListener(this);

        emailShareButton.setOnClickListener(this);
        emailSendButton.setOnClickListener(this);
        emailCopyButton.setOnClickListener(this);

        vcardAddContactButton.setOnClickListener(this);
        vcardCallButton.setOnClickListener(this);
        vcardShowMapButton.setOnClickListener(this);
        vcardShareButton.setOnClickListener(this);
        vcardSendEmailButton.setOnClickListener(this);

        smsAddContactButton.setOnClickListener(this);
        smsCopyButton.setOnClickListener(this);
        smsSendButton.setOnClickListener(this);
        smsShareButton.setOnClickListener(this);


    }
    /**
     * An empty or null message is ignored. Otherwise the text is offered to any app that takes
     * plain text, through a chooser.
     */
    private void shareText(String shareMessage){
        if(!TextUtils.isEmpty(shareMessage)){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }
    /**
     * Opens the contacts app's insert form instead of writing to the contacts provider directly,
     * so no contacts permission is needed. The phone field is pre-filled only when an SMS number
     * was bound.
     */
    private void addPhoneContact() {
        Intent intentInsertContact = new Intent(Intent.ACTION_INSERT);
        intentInsertContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if(!TextUtils.isEmpty(smsNumber)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.PHONE, smsNumber);
        }
        startActivity(intentInsertContact);
    }
    /**
     * Every field is pre-filled only when it has text, so an absent value leaves that form field
     * blank. The website is not passed to the form.
     */
    private void addVcardContact() {

        Intent intentInsertContact = new Intent(Intent.ACTION_INSERT);
        intentInsertContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if(!TextUtils.isEmpty(vcardName)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.NAME, vcardName);
        }
        if(!TextUtils.isEmpty(vcardAddress)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.POSTAL,vcardAddress);
        }
        if(!TextUtils.isEmpty(vcardPhone)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.PHONE, vcardPhone);
        }
        if(!TextUtils.isEmpty(vcardEmail)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.EMAIL,vcardEmail);
        }
        if(!TextUtils.isEmpty(vcardCompany)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.COMPANY,vcardCompany);
        }
        if(!TextUtils.isEmpty(vcardDesignation)){
            intentInsertContact.putExtra(ContactsContract.Intents.Insert.JOB_TITLE,vcardDesignation);
        }

        startActivity(intentInsertContact);
    }

    /**
     * ACTION_CALL dials straight away and needs CALL_PHONE. Without that permission the method
     * asks for it with request code 131 and returns. onRequestPermissionsResult calls this method
     * again on a grant, and that second pass starts the call. An empty phone number does nothing.
     */
    private void callPhone(){
        if(!TextUtils.isEmpty(vcardPhone)){
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + vcardPhone));

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                android.app.Activity mActivity = this;
                String[] permissionrequest = {Manifest.permission.CALL_PHONE};
                ActivityCompat.requestPermissions(mActivity,permissionrequest,131);
            } else{
                try {
                    startActivity(callIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(activity,"There are no call clients installed.",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Opens the address as a query in a web map search through ACTION_VIEW. It only runs when a
     * vcard address was bound.
     */
    private void showMap() {

        if(!TextUtils.isEmpty(vcardAddress)){
            // Uri.encode escapes spaces and reserved characters so the address stays a single
            // query value. For example "1 Main St" becomes "1%20Main%20St".
            String strUri = "http://maps.google.co.in/maps?q=" + Uri.encode(vcardAddress);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
            activity .startActivity(intent);
        }
    }

    /**
     * onClick only calls this on Android 10 and later. It asks the system for a Wi-Fi network that
     * matches the scanned SSID and passphrase; the system then prompts the user to approve the
     * join. Once the network is available, the whole process is bound to it.
     */
    private void connectWifiApi29() {
        android.net.wifi.WifiNetworkSpecifier networkSpecifier = null;
        android.net.wifi.WifiNetworkSpecifier.Builder builder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            builder = new android.net.wifi.WifiNetworkSpecifier.Builder();
            builder.setSsid(wifiSsid);
            // Only a WPA network takes a passphrase; an open one has none.
            if (!TextUtils.isEmpty(wifiPassword) && wifiEncryption != null && wifiEncryption.toUpperCase().contains("WPA")) {
                // For example, an encryption of "wpa" upper-cases to "WPA" and gets the
                // passphrase. "WEP" or "nopass" build a specifier with the SSID only, that is, an
                // open network.
                builder.setWpa2Passphrase(wifiPassword);
            }
            networkSpecifier = builder.build();
        }

        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
        networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // The specifier is only set on Q and later, which is the only case where the block above
        // built a non-null one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                networkRequestBuilder.setNetworkSpecifier(networkSpecifier);
            }
        }

        NetworkRequest networkRequest = networkRequestBuilder.build();
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The callback is stored in a field so onDestroy can unregister it. Each click replaces
        // the stored callback with a new one.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(android.net.Network network) {
                super.onAvailable(network);
                Log.d("onAvailable", "onAvailable:" + network);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (connectivityManager != null) {
                        // A network requested with a specifier does not become the device default.
                        // Binding the process makes this app's own sockets use it.
                        connectivityManager.bindProcessToNetwork(network);
                    }
                }
            }
        };

        // requestNetwork keeps the request active until the callback is unregistered.
        if (connectivityManager != null) {
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        }
    }

    /**
     * Video assets start muted, and the ad unit id comes from a string resource. A loaded ad goes
     * straight to showNativeAd. The listener overrides only call super, so a failed load leaves
     * the container as it was.
     */
    private void loadNativeAd(){
        VideoOptions requestOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(requestOptions).build();

        AdLoader.Builder builder = new AdLoader.Builder(activity,
                activity.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_QR_ACTIVTY_UNIT_ID));

        builder.forNativeAd(ad -> {
                    showNativeAd(ad);
                })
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

    /**
     * Empty text is ignored. The "Copied" toast only appears once the clip has actually been set
     * on a clipboard service that exists.
     */
    private void copyToClipboard(String text){
        if(!TextUtils.isEmpty(text)){
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity,"Copied",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Makes exactly one result layout visible per scan. Unknown types show the raw text
     * getDisplayResult() in the fallback layout and a toast, both of which use activity.
     */
    private void bindResult(ParsedResult qrResult){

        // The switch is on ZXing's ParsedResultType. Any type not listed here, such as TEXT or
        // GEO, falls to the default branch and its display text is shown in the unknown panel.
        Log.e("getType","getType: "+qrResult.getType());
        switch (qrResult.getType()){
            case ADDRESSBOOK:
                //Vcard
                vcardLayout.setVisibility(View.VISIBLE);
                titleText.setText("QR(Vcard)");
                bindVcardResult(qrResult);
                break;
            case URI:
                //url
                urlLayout.setVisibility(View.VISIBLE);
                titleText.setText("QR(URL)");
                bindUrlResult(qrResult);
                break;
            case EMAIL_ADDRESS:
                //email
                emailLayout.setVisibility(View.VISIBLE);
                titleText.setText("QR(Email)");
                bindEmailResult(qrResult);
                break;
            case SMS:
                //SMS
                smsLayout.setVisibility(View.VISIBLE);
                titleText.setText("QR(SMS)");
                bindSmsResult(qrResult);
                break;
            case WIFI:
                //Wi-fi
                wifiLayout.setVisibility(View.VISIBLE);
                titleText.setText("QR(WIFI)");
                bindWifiResult(qrResult);
                break;
            default:
                titleText.setText("QR(Unknown)");
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.unable_to_scan),
                        Toast.LENGTH_SHORT).show();
                // The unknown panel and its text view are looked up only here, since no other path
                // uses them.
                findViewById(R.id.const_qr_unknown).setVisibility(View.VISIBLE);
                AppCompatTextView unknownText = findViewById(R.id.qr_tv_unknown);
                unknownText.setText(qrResult.getDisplayResult());
                break;
        }
    }

    /**
     * Each case reads the string fields filled in by the bind method for its own panel. Those
     * fields are only set during onCreate, so the values stay fixed for the life of the screen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.qr_vcard_ll_add_contact:
                //add Vcard contact
                addVcardContact();
                break;
            case R.id.qr_vcard_ll_call:
                //call Vcard contact
                callPhone();
                break;
            // Sends to the vcard's email with empty subject and body, so only the recipient is
            // pre-filled.
            case R.id.qr_vcard_ll_send_email:
                //send Vcard contact email
                sendEmail(vcardEmail,"","");
                break;
            case R.id.qr_vcard_ll_show_map:
                //show Vcard contact map (address)
                showMap();
                break;
            // Builds one labelled line per vcard field. A field that was never bound shows as
            // null. For example, a card with only a name shares "Name: Ana" followed by "Contact:
            // null" and so on.
            case R.id.qr_vcard_ll_share:
                //add Vcard share
                shareText("Name: "+vcardName+"\nContact: "+vcardPhone+"\nEmail: "+vcardEmail+"\nCompany: "+vcardCompany+"\nDesignation: "+vcardDesignation+"\nAddress: "+vcardAddress+"\nWebsite: "+vcardWebsite);
                break;
            case R.id.qr_sms_ll_add_contact:
                //add Sms contact
                addPhoneContact();
                break;
            case R.id.qr_sms_ll_send_message:
                //send Sms
                sendSms();
                break;
            case R.id.qr_sms_ll_copy:
                //copy Sms info
                copyToClipboard("Number: "+smsNumber+"\nMessage: "+smsBody);
                break;
            case R.id.qr_sms_ll_share:
                //share Sms info
                shareText("Number: "+smsNumber+"\nMessage: "+smsBody);
                break;
            case R.id.ll_qr_ll_email_send:
                //send Email
                sendEmail(emailAddress, emailSubject, emailMessage);
                break;
            case R.id.ll_qr_ll_email_copy:
                //copy Email info
                copyToClipboard("Email: "+emailAddress+"\nSubject: "+emailSubject+"\nMessage: "+emailMessage);
                break;
            case R.id.ll_qr_ll_email_share:
                //share Email info
                shareText("Email: "+emailAddress+"\nSubject: "+emailSubject+"\nMessage: "+emailMessage);
                break;
            case R.id.qr_ll_url_open_browser:
                //open Url in browser
                openUrl(url);
                break;
            case R.id.qr_ll_url_copy:
                //copy Url info
                copyToClipboard("URL: "+url);
                break;
            case R.id.qr_ll_url_share:
                //share Url info
                shareText("URL: "+url);
                break;
            // Android 10 and later use the network-request path. Older versions write a
            // WifiConfiguration through WifiManager instead.
            case R.id.qr_ll_wifi_connect:
                //connect Wi-fi network
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    connectWifiApi29();
                }else {
                    connectLegacyWifi();
                }
                break;
            case R.id.qr_ll_wifi_copy:
                //copy Wi-fi network info
                copyToClipboard("Network Name: "+wifiSsid+"\nPassword: "+wifiPassword+"\nEncryption: "+wifiEncryption);
                break;
            case R.id.qr_ll_wifi_share:
                //share Wi-fi network info
                shareText("Network Name: "+wifiSsid+"\nPassword: "+wifiPassword+"\nEncryption: "+wifiEncryption);
                break;
            // The title acts as a back control and closes this screen.
            case R.id.tv_qr_title:
                finish();
                break;
        }
    }

    /**
     * The order matters: the layout is set first, then activity, preferences, tracker and handler
     * are set up. Views are found and listeners attached before the scan is bound, because binding
     * writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_parsing_result);
        activity = this;
        prefs = new BillingPreferences(activity);
        // The tracker comes from the application object, and onResume needs it for the screen-view
        // event.
        tracker = ((MyApplication) getApplication()).getTracker();
        handler = new Handler();
        hideAdRunnable = () -> {

            showInterstitialAd();
        };

        findViews();
        setClickListeners();

        if(AppPreferences.getInstance().getScanResult()!=null){
            // ResultParser picks a typed result by the format of the raw text. Text that matches
            // no known format comes back as a plain text result, which bindResult sends to the
            // unknown panel.
            ParsedResult qrResult = ResultParser.parseResult(AppPreferences.getInstance().getScanResult());
            // A result whose getType() is null binds nothing, leaving every layout as the XML
            // defines it.
            if(qrResult.getType()!=null){
                bindResult(qrResult);
            }
        }

        // The native ad load is skipped when isPurchased("REMOVE_ADS") returns true.
        if(!new BillingPreferences(activity).isPurchased("REMOVE_ADS")){
            // Runs after binding, so the result panel is filled before any ad request goes out.
            loadNativeAd();
        }
    }

    /**
     * Unregistering the callback releases the Wi-Fi request made by connectWifiApi29. Binding the
     * process to null then sends the app's traffic back over the default network. The order puts
     * the release first, and the routing is reset after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView!=null){
            adView.destroy();
        }
        // The joined network is released with the screen that asked for it.
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    /**
     * Pauses adView while the screen is hidden; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(adView!=null){
            adView.pause();
        }
    }

    /**
     * Code 131 comes from callPhone. A grant calls callPhone again to place the call, and a denial
     * shows a toast. Code 132, on a grant, sends the fixed text "message" to vcardPhone through
     * SmsManager and reports the outcome by toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 131: {
                // The length check treats an empty result array, as delivered when the request is
                // interrupted, the same way as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 132: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(vcardPhone, null, "message", null, null);
                    Toast.makeText(getApplicationContext(), "SMS sent.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "SMS faild, please try again.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * A screen view is sent on every resume, so coming back from an app opened by one of the
     * actions counts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Activity==> QrParsingActivity");
        tracker.send(new ScreenViewBuilder().build());
        if(adView!=null) {
            adView.resume();
        }
    }


    /**
     * Pre-Android 10 Wi-Fi join through WifiManager. The branch is picked by substring of the
     * upper-cased wifiEncryption: "WEP" first, then "WPA", and anything else is treated as open.
     * For example "WPA2" takes the WPA branch and "nopass" the open one. A string holding both WEP
     * and WPA goes to WEP. Any exception, including a null wifiEncryption, is caught at the end
     * and logged, and a toast tells the user the network was not joined.
     */
    public void connectLegacyWifi() {
        try {
            String networkSSID = wifiSsid;
            String networkPass = wifiPassword;
            WifiConfiguration wifiConfig = new WifiConfiguration();

            // WifiConfiguration expects a plain-text SSID wrapped in double quotes. For example
            // Home is stored as "Home" with the quotes. The lookup below compares configured
            // networks against the same quoted form.
            wifiConfig.SSID = "\"" + networkSSID + "\"";

            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            wifiConfig.priority = 40;

            if (wifiEncryption.toUpperCase().contains("WEP")) {
                    Log.v("rht", "Configuring WEP");

                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                    // hex keys are used as-is, other keys are quoted as ASCII
                    if (HEX_PATTERN.matcher(networkPass).matches()) {
                        // A key made only of hex digits, such as 0A1B2C3D4E, is passed raw. Any
                        // other key is wrapped in quotes and used as ASCII text. A null password
                        // makes the matcher throw, which the catch below turns into the not-joined
                        // toast.
                        wifiConfig.wepKeys[0] = networkPass;
                    } else {
                        wifiConfig.wepKeys[0] = '\"' + networkPass + '\"';
                    }

                    // The key was placed in slot 0, so slot 0 is also chosen as the transmit key.
                    wifiConfig.wepTxKeyIndex = 0;

            } else if (wifiEncryption.toUpperCase().contains("WPA")) {

                Log.v("rht", "Configuring WPA");

                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

                // The quotes mark the passphrase as ASCII text. For example secret123 is stored as
                // "secret123" with the quotes.
                wifiConfig.preSharedKey = '\"' + networkPass + '\"';


            } else {
                Log.v("rht", "Configuring OPEN network");
                // An open network uses no key management, and its auth algorithms are cleared so
                // none is required.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedAuthAlgorithms.clear();

                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            }

            // The Wi-Fi service is taken from the application context, so the WifiManager is not
            // tied to this activity.
            final WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                // addNetwork returns the new network id, or -1 on failure, but only logs it. The
                // join instead finds the first configured network whose quoted SSID matches, which
                // also covers a network that was already saved.
                int netId = wifiMgr.addNetwork(wifiConfig);
                Log.v("rht", "Add result " + netId);
                List<WifiConfiguration> list = wifiMgr.getConfiguredNetworks();
                for (WifiConfiguration i : list) {
                    if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                        Log.v("rht", "WifiConfiguration SSID " + i.SSID);
                        // The device disconnects first. enableNetwork with true then enables the
                        // chosen network and disables the others, and reconnect starts the join to
                        // it.
                        boolean isDisconnected = wifiMgr.disconnect();
                        Log.v("rht", "isDisconnected : " + isDisconnected);
                        boolean isEnabled = wifiMgr.enableNetwork(i.networkId, true);
                        Log.v("rht", "isEnabled : " + isEnabled);
                        boolean isReconnected = wifiMgr.reconnect();
                        Log.v("rht", "isReconnected : " + isReconnected);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in configuring or joining ends here, including a null encryption or
            // password. It is logged and reported as not joined.
            e.printStackTrace();
            Log.e("wifiExcp","exp: "+e.toString());
            Toast.makeText(activity, activity.getResources().getString(R.string.wifi_not_joined), Toast.LENGTH_SHORT).show();
        }
    }
}
