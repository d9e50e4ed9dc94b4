/*
 * Drives the Support activity under Robolectric and checks what its controls do: the questions
 * page and button font on opening, the analytics hits, the privacy and terms segments, the
 * feedback email, the review link and closing. Each test gets a fresh activity from openSupport.
 * Analytics is seen only through the lines the Tracker stub logs under the GoogleAnalytics tag,
 * which tracked searches. Tests that scroll first make the scroll view's content 5000 pixels tall
 * and idle the main looper to lay it out, so there is room to scroll.
 */
package com.selvavio.fifaeworldcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private Support support;

    @Before
    public void openSupport() {
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // views and the hits of those steps can be checked at once.
        support = Robolectric.buildActivity(Support.class).setup().get();
    }

    /**
     * The Tracker stub logs a TreeMap, so keys are sorted and action comes just before category,
     * as in {action=support, category=keyboard-app, tid=..., type=event}. The trailing ",
     * category=keyboard-app" keeps "support" from matching a support-scroll hit.
     */
    private boolean tracked(String action) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.contains("action=" + action + ", category=keyboard-app")) {
                return true;
            }
        }
        return false;
    }

    private WebView web(int id) {
        return support.findViewById(id);
    }

    /** Tells the page's client that it finished loading and lets the half-second scroll run. */
    private void finishLoading(WebView page) {
        // The client's onPageFinished is called by hand with the URL the activity last loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // Advances the main looper's clock by two seconds and runs every task that falls due
        // within that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Anything still queued would be a step due after those two seconds, which the test would
        // never have run.
        assertEquals("nothing is left queued", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void opensTheQuestionsPageWithTheButtonFontAndTracksIt() throws Exception {
        assertEquals("file:///android_asset/files/questions.html", shadowOf(web(R.id.webViewQ)).getLastLoadedUrl());
        // Reading one byte shows that the loaded URL names a file that is really packaged in the
        // assets.
        assertTrue(support.getAssets().open("files/questions.html").read() > 0);
        // Only proves that some typeface other than the default was set, not which one.
        assertNotSame(Typeface.DEFAULT, ((Button) support.findViewById(R.id.buttonFeedBack)).getTypeface());
        assertEquals(View.GONE, web(R.id.webViewPrivacy).getVisibility());
        assertTrue(tracked("support"));

        ScrollView scrollView = support.findViewById(R.id.scrollViewSupport);
        // Without a child taller than the view there is nothing to scroll, and scrollTo would stay
        // at 0.
        scrollView.getChildAt(0).setMinimumHeight(5000);
        scrollView.requestLayout();
        ShadowLooper.idleMainLooper();
        scrollView.scrollTo(0, 100);
        // Android's view root tells scroll listeners after drawing a scrolled view.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(tracked("support-scroll"));
    }

    @Test
    public void segmentsShowTheirPageHideTheOtherAndScrollToTheSegmentsOnceLoaded() {
        RadioButton privacy = support.findViewById(R.id.button21);
        RadioButton terms = support.findViewById(R.id.button22);
        int white = support.getResources().getColor(R.color.white);
        int unselected = support.getResources().getColor(R.color.button_background);

        // Only the privacy page is shown and loaded, and the selected segment's text turns white
        // while the other keeps the unselected colour.
        privacy.performClick();
        WebView privacyPage = web(R.id.webViewPrivacy);
        assertEquals(View.VISIBLE, privacyPage.getVisibility());
        assertEquals(View.GONE, web(R.id.webViewTerms).getVisibility());
        assertEquals("file:///android_asset/files/privacy.html", shadowOf(privacyPage).getLastLoadedUrl());
        assertEquals(white, privacy.getCurrentTextColor());
        assertEquals(unselected, terms.getCurrentTextColor());

        // The content is made tall before the page finishes loading, so that the scroll toward
        // segmentedp is not clamped at the scroll view's end.
        ScrollView scrollView = support.findViewById(R.id.scrollViewSupport);
        scrollView.getChildAt(0).setMinimumHeight(5000);
        scrollView.requestLayout();
        ShadowLooper.idleMainLooper();
        finishLoading(privacyPage);
        scrollView.computeScroll(); // what drawing does at the end of the smooth scroll
        int segmentTop = ((View) support.findViewById(R.id.segmentedp)).getTop();
        assertTrue(segmentTop > 0);
        // The scroll set off by the finished page brings the segment control to the top of the
        // view, so scrollY equals its top.
        assertEquals(segmentTop, scrollView.getScrollY());

        // Switching to terms reverses the visibility and the colours, and loads the terms page.
        terms.performClick();
        assertEquals(View.VISIBLE, web(R.id.webViewTerms).getVisibility());
        assertEquals(View.GONE, privacyPage.getVisibility());
        assertEquals("file:///android_asset/files/terms.html", shadowOf(web(R.id.webViewTerms)).getLastLoadedUrl());
        assertEquals(white, terms.getCurrentTextColor());
        assertEquals(unselected, privacy.getCurrentTextColor());
        // Also asserts that the terms page's delayed scroll leaves nothing queued.
        finishLoading(web(R.id.webViewTerms));
    }

    @Test
    public void feedbackOpensAnEmailChooserWithTheDeviceDetails() {
        support.findViewById(R.id.buttonFeedBack).performClick();
        // The activity starts a chooser that wraps the email intent, so the intent checked here is
        // the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@app.example", email.getDataString());
        assertEquals("FIFA eWorld Cup emojis Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // Cellular comes from Robolectric's default connectivity, whose active network is mobile.
        assertTrue(text, text.contains("Network = Cellular"));
        assertTrue(text, text.endsWith("app version installed = 1.0 1"));
    }

    /**
     * Registers an activity with a VIEW filter for the scheme in Robolectric's package manager, so
     * that an intent with that scheme finds a handler.
     */
    private void handle(ComponentName activity, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(support.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(support.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void reviewOpensTheMarketPageOrElseTheWebStore() {
        // With checkActivities on, startActivity throws ActivityNotFoundException when no
        // registered activity matches the intent. Only an http handler exists at this point, so
        // the first click must end up at the web store URL.
        shadowOf(support.getApplication()).checkActivities(true);
        handle(new ComponentName("com.example.browser", "com.example.browser.Page"), "http");
        support.findViewById(R.id.buttonReview).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.selvavio.fifaeworldcup",
                shadowOf(support).getNextStartedActivity().getDataString());

        // Once a market handler is registered, the same click starts the market URI.
        handle(new ComponentName("com.example.store", "com.example.store.Details"), "market");
        support.findViewById(R.id.buttonReview).performClick();
        assertEquals("market://details?id=com.selvavio.fifaeworldcup", shadowOf(support).getNextStartedActivity().getDataString());
    }

    @Test
    public void closeFinishesTheScreen() {
        // The close control is reached as the first child of the scroll view's content, so the
        // test depends on that order in the layout.
        ViewGroup content = (ViewGroup) ((ScrollView) support.findViewById(R.id.scrollViewSupport)).getChildAt(0);
        content.getChildAt(0).performClick();
        assertTrue(support.isFinishing());
    }
}
