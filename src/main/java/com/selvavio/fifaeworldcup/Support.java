/*
 * Runs a support screen that shows a bundled FAQ page, lets the user switch between privacy and
 * terms pages, and offers feedback, review and close actions. The layout is inflated in onCreate,
 * which also stores the two radio buttons that onCheckedChanged later recolors, so that callback
 * relies on onCreate having run first. Checking a segment calls openPrivacy or openTerms. Each
 * loads its asset page into one of two web views and hides the other. When the page finishes,
 * focusOnView scrolls the screen to the segmented control. Each user action also sends an event
 * through the GoogleAnalyticsKeyboard singleton.
 */
package com.selvavio.fifaeworldcup;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selvavio.fifaekeyboard.Analitycs.GoogleAnalyticsKeyboard;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * Registers itself as the segmented group's listener, so segment changes are delivered to
 * onCheckedChanged.
 */
public class Support extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Both fields are assigned in onCreate; onCheckedChanged paints the checked one white and the
     * other button_background.
     */
    RadioButton privacyRadio;
    RadioButton termsRadio;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_support);
        WebView simpleWebView = findViewById(R.id.webViewQ);
        simpleWebView.loadUrl("file:///android_asset/files/"  + this.getString(R.string.questions_file));
        simpleWebView.setBackgroundColor(Color.TRANSPARENT);

        WebView simpleWebViewPrivacy = findViewById(R.id.webViewPrivacy);
        simpleWebViewPrivacy.setBackgroundColor(Color.TRANSPARENT);
        WebView simpleWebViewTerms = findViewById(R.id.webViewTerms);
        simpleWebViewTerms.setBackgroundColor(Color.TRANSPARENT);
        // Neither policy page shows until a segment is checked, and onCheckedChanged then reveals
        // exactly one of them.
        simpleWebViewPrivacy.setVisibility(View.GONE);
        simpleWebViewTerms.setVisibility(View.GONE);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/alternategotno1dregular.ttf");

        Button buttonFeedBack = findViewById(R.id.buttonFeedBack);
        Button buttonReview = findViewById(R.id.buttonReview);

        buttonFeedBack.setTypeface(typeFace);
        buttonReview.setTypeface(typeFace);

        // setLetterSpacing exists only from API 21, so older releases skip it, which is why the
        // method carries the NewApi suppression.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            buttonFeedBack.setLetterSpacing(0.14f);
            buttonReview.setLetterSpacing(0.14f);
        }
        SegmentedGroup segmented = findViewById(R.id.segmentedp);
        segmented.setOnCheckedChangeListener(this);
        privacyRadio = findViewById(R.id.button21);
        // Both buttons start in the unselected color until the user picks a segment.
        privacyRadio.setTextColor(getResources().getColor(R.color.button_background));
        termsRadio = findViewById(R.id.button22);
        termsRadio.setTextColor(getResources().getColor(R.color.button_background));

        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "support");

        final ScrollView scrollView = findViewById(R.id.scrollViewSupport);

        // This listener fires on every scroll step, so one scroll gesture can send many tracking
        // events.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "support-scroll");
                Log.d("ScrollView", "Scroll positionY: " + String.valueOf(scrollView.getScrollY()));
            }
        });


    }

    /**
     * Looks the views up again on each call, so it can run from a delayed runnable without holding
     * references.
     */
    private void focusOnView(){
        final ScrollView scrollView = findViewById(R.id.scrollViewSupport);
        SegmentedGroup segmented = findViewById(R.id.segmentedp);
        scrollToView(scrollView, segmented);
    }

    /**
     * Only the vertical part of the offset is used, so the scroll view animates vertically to
     * bring the view to its top edge.
     */
    private void scrollToView(final ScrollView scrollViewParent, final View view) {
        // Get deep child offset.
        // Origin is the top of the parent.
        // view is a child, directly or indirectly.
        final Point childOffset = new Point();
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);

        // Scroll to child.
        scrollViewParent.smoothScrollTo(0, childOffset.y);

    }

    /**
     * Adds the child's position within its parent, then climbs one level until the parent is
     * mainParent. For example, a control at top 40 inside a layout at top 300 in the scroll view
     * adds 40, then 300, and stops with y = 340. Every ancestor up to mainParent must be a
     * ViewGroup for the cast.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        final ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // The scroll view's own position is never added, so the result is in its coordinate space.
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

    /**
     * Shows the privacy view and hides the terms view, then reloads the page and replaces the
     * client on every call.
     */
    public void openPrivacy() {
        WebView simpleWebViewPrivacy = findViewById(R.id.webViewPrivacy);
        WebView simpleWebViewTerms = findViewById(R.id.webViewTerms);
        simpleWebViewPrivacy.setVisibility(View.VISIBLE);
        simpleWebViewTerms.setVisibility(View.GONE);
        // With wide viewport and overview mode, the page is laid out at its declared width and
        // zoomed out to fit the view.
        simpleWebViewPrivacy.getSettings().setJavaScriptEnabled(true);
        simpleWebViewPrivacy.getSettings().setLoadWithOverviewMode(true);
        simpleWebViewPrivacy.getSettings().setUseWideViewPort(true);
        simpleWebViewPrivacy.loadUrl("file:///android_asset/files/"  + this.getString(R.string.privacy_file));
        // Scrolling waits for onPageFinished, so it happens after the new page has loaded.
        simpleWebViewPrivacy.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Handler h = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        focusOnView();
                    }
                };
                // Both calls queue the same runnable for roughly 500 ms from now, so focusOnView
                // runs twice after each page finishes.
                h.postAtTime(r, SystemClock.uptimeMillis()+500);
                h.postDelayed(r, 500);
            }
        });
    }

    /**
     * Mirrors openPrivacy with the two views' roles swapped.
     */
    public void openTerms() {
        WebView simpleWebViewPrivacy = findViewById(R.id.webViewPrivacy);
        WebView simpleWebViewTerms = findViewById(R.id.webViewTerms);
        simpleWebViewTerms.setVisibility(View.VISIBLE);
        simpleWebViewPrivacy.setVisibility(View.GONE);
        simpleWebViewTerms.getSettings().setJavaScriptEnabled(true);
        simpleWebViewTerms.getSettings().setLoadWithOverviewMode(true);
        simpleWebViewTerms.getSettings().setUseWideViewPort(true);
        simpleWebViewTerms.loadUrl("file:///android_asset/files/" + this.getString(R.string.terms_file));
        simpleWebViewTerms.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Handler h = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        focusOnView();
                    }
                };
                h.postAtTime(r, SystemClock.uptimeMillis()+500);
                h.postDelayed(r, 500);
            }
        });
    }

    /**
     * Builds an HTML message body from device model, maker, OS release, network kind and app
     * version, then offers it to apps that handle mailto.
     */
    public void sendFeedBack(View view) {
        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "send-feedback");
        // Stays empty when there is no active connection or it is neither Wi-Fi nor mobile, which
        // leaves the Network line blank.
        String type = "";
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String version = Build.VERSION.RELEASE;

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the connectivity service is unavailable, no message is built and no chooser appears.
        if(connectivityManager!=null){

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if(networkInfo!=null && networkInfo.isConnectedOrConnecting()){
                int netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    type = "WiFi";
                } else if(netType == ConnectivityManager.TYPE_MOBILE){
                    type = "Cellular";
                }
            }
            // The leading breaks leave blank lines above the device details in the message body.
            String extra =  "<br><br><br><br><br>" +
                    "Hardware type = " + manufacturer + "<br>" +
                    "Model = " + model + "<br>" +
                    "Network = " + type + "<br>" +
                    "OS Version = " + version + "<br>" +
                    "FIFA app version installed = " + getVersionApp();

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme.
            Intent emIn = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
            emIn.putExtra(Intent.EXTRA_SUBJECT, "FIFA eWorld Cup emojis Feedback");
            // Html.fromHtml turns the br tags into real line breaks in the text extra.
            emIn.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(extra));
            emIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(Intent.createChooser(emIn, "Share..."));

        }

    }

    /**
     * Tries the store app's market scheme first and falls back to the web listing when no activity
     * handles that scheme.
     */
    public void sendReview(View view) {
        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "leave-a-review");
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // These flags open the store page in its own task entry and keep it out of history once
        // the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Returns the version name and code joined by a space, such as "1.2 7", or "0" when the
     * package lookup fails.
     */
    public String getVersionApp() {
        String version_name = "";
        int version_code;
        PackageManager manager = getApplicationContext().getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            version_code = info.versionCode;
            version_name = info.versionName;

            return version_name + " " + version_code;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "0";
    }

    public void closeSupport(View view) {
        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "support-close");
        // The tracking event is sent before the activity is finished.
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids other than the two buttons are ignored, and the listener runs only when the
        // checked button changes.
        switch (checkedId) {
            case R.id.button21:
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "privacy-policy");
                openPrivacy();
                privacyRadio.setTextColor(getResources().getColor(R.color.white));
                termsRadio.setTextColor(getResources().getColor(R.color.button_background));
                break;
            case R.id.button22:
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard-app", "terms-conditions");
                openTerms();
                privacyRadio.setTextColor(getResources().getColor(R.color.button_background));
                termsRadio.setTextColor(getResources().getColor(R.color.white));
                break;

        }
    }
}
