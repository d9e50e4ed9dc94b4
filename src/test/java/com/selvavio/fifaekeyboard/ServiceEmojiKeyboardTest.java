/*
 * Drives ServiceEmojiKeyboard end to end under Robolectric. Each test serves stubs/content on the
 * tabs_url port and opens the keyboard on an EditText through a recording connection. It then
 * checks buttons, pages, downloads, commits, intents and analytics. Robolectric's main looper is
 * paused, so nothing posted runs until a test idles it. waitFor and ShadowLooper.idleMainLooper
 * therefore decide when callbacks and timers fire, and idleMainLooper with a duration advances the
 * simulated clock for the keyboard's delayed tasks. Analytics hits are read back from the log.
 */
package com.selvavio.fifaekeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.selvavio.fifaekeyboard.AppContext.AppContext;
import com.selvavio.fifaekeyboard.model.dao.SponsorDao;
import com.selvavio.fifaekeyboard.model.dto.Emoji;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;
import com.selvavio.fifaekeyboard.model.dto.TypeEmoji;
import com.selvavio.fifaekeyboard.services.ServiceEmojiKeyboard;
import com.selvavio.fifaeworldcup.Support;

import contentapi.ContentApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServiceEmojiKeyboardTest {

    /**
     * The editor's package name, set on EditorInfo. The share test registers an activity in this
     * package so the share intent resolves to it.
     */
    static final String EDITOR = "com.example.editor";

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentApiServer server;
    private ServiceEmojiKeyboard service;
    private EditText editText;
    private RecordingConnection connection;
    private View keyboard;

    /** Records what the keyboard hands the editor beyond text. */
    static class RecordingConnection extends InputConnectionWrapper {
        final List<InputContentInfo> contents = new ArrayList<>();
        final List<KeyEvent> keys = new ArrayList<>();

        RecordingConnection(InputConnection target) {
            // Everything not overridden here, such as commitText, passes to the EditText's own
            // connection, so typed text lands in editText.
            super(target, true);
        }

        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
            // Recorded and reported as accepted without reaching the EditText.
            contents.add(info);
            return true;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Key events stop here, so Enter shows up in keys rather than in the text.
            keys.add(event);
            return true;
        }
    }

    @Implements(InputMethodManager.class)
    public static class ShadowPicker extends ShadowInputMethodManager {
        /**
         * Static, so it outlives each test's shadow instance; the test that reads it resets it
         * first.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    @Before
    public void startServer() throws Exception {
        // The server takes the port of the configured tabs URL, so the unchanged app code reaches
        // it.
        int port = new URL(app.getString(R.string.tabs_url)).getPort();
        server = new ContentApiServer(new File("stubs/content"), port);
        server.start();
        // FileProvider keeps each authority's roots in a static cache, and every test has its own files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls the condition for up to 10 seconds, failing with timed out after that. Each round
     * idles the main looper so posted responses and callbacks run, and sleeps so background
     * download threads can make progress.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts input in an editor that accepts the given MIME types and opens the keyboard. */
    private View open(String... mimeTypes) {
        ServiceController<ServiceEmojiKeyboard> controller = Robolectric.buildService(ServiceEmojiKeyboard.class);
        // The service is taken before create so that its base context can be swapped first.
        service = controller.get();
        // As on a device, the service is the outer context of its own base, so its layouts'
        // android:onClick methods are found on it.
        Context base = service.getBaseContext().createConfigurationContext(app.getResources().getConfiguration());
        ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
        ReflectionHelpers.setField(ContextWrapper.class, service, "mBase", base);
        // onCreate runs only after the swap, so it already sees the new base.
        controller.create();
        editText = new EditText(app);
        EditorInfo info = new EditorInfo();
        // Wrapping the EditText's connection keeps text editing real while content and keys are
        // recorded.
        connection = new RecordingConnection(editText.onCreateInputConnection(info));
        info.packageName = EDITOR;
        // The editor's accepted content types. Tests that expect commitContent pass image/gif and
        // image/png; the others pass none.
        EditorInfoCompat.setContentMimeTypes(info, mimeTypes);
        // doStartInput attaches the connection and EditorInfo the way the framework does when an
        // editor gains focus.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, service, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        keyboard = service.onCreateInputView();
        return keyboard;
    }

    /** Opens the keyboard, waits for the tabs and shows it in a window, where the pager makes its pages. */
    private void openLoaded(String... mimeTypes) throws InterruptedException {
        open(mimeTypes);
        // Waits until the tab load has produced buttons.
        waitFor(() -> tabButtons().getChildCount() > 0);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(keyboard);
        // Lets the layout pass and the pager's page creation finish.
        ShadowLooper.idleMainLooper();
    }

    private LinearLayout tabButtons() {
        return keyboard.findViewById(R.id.buttons_tabs_layout);
    }

    private ViewPager pager() {
        return keyboard.findViewById(R.id.pager);
    }

    private RelativeLayout root() {
        return keyboard.findViewById(R.id.relative_layout);
    }

    private List<TabMenu> tabs() {
        // The service's loaded tab list, read by reflection.
        return ReflectionHelpers.getField(service, "listOfTabs");
    }

    private List<String> analytics() {
        List<String> hits = new ArrayList<>();
        // Each Google Analytics hit appears as a log line under this tag; hasHit matches
        // substrings of those lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private static boolean hasHit(List<String> hits, String text) {
        for (String hit : hits) {
            if (hit.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private ScrollView page(int position) {
        // Pager children are not kept in page order, so each page is found through the position
        // stored in its pager LayoutParams.
        for (int i = 0; i < pager().getChildCount(); i++) {
            View child = pager().getChildAt(i);
            if ((int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) {
                return (ScrollView) child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private ImageView thumbnail(int page, int index) {
        ViewGroup rows = (ViewGroup) page(page).getChildAt(0);
        int perRow = AppContext.getInstance().numberOfEmojisPerRow;
        // The row is index / perRow and the column is index % perRow: with 5 per row, index 7 is
        // row 1, column 2.
        return (ImageView) ((ViewGroup) rows.getChildAt(index / perRow)).getChildAt(index % perRow);
    }

    private File emojiFile(String name) {
        // The same files/Emojis path where the adapter looks for stored thumbnails.
        return new File(new File(app.getFilesDir(), "Emojis"), name);
    }

    private int dotResource(int index) {
        View dot = ((LinearLayout) keyboard.findViewById(R.id.linear_dots)).getChildAt(index);
        // Gives the drawable resource the dot's background was created from, circle_on or
        // circle_off.
        return shadowOf(dot.getBackground()).getCreatedFromResId();
    }

    @Test
    public void openingLoadsTabsIntoButtonsPagesAndDotsAndTracksTheLaunch() throws Exception {
        open();
        waitFor(() -> tabButtons().getChildCount() > 0);
        // the input view is made again, as after a rotation, while the first launch timer runs
        keyboard = service.onCreateInputView();
        waitFor(() -> tabButtons().getChildCount() > 0);
        // the keyboards button, tabs 0 to 5 and "more"
        assertEquals(8, tabButtons().getChildCount());
        // stubs/content serves 9 tabs, so the pager and the dots each have one entry per tab.
        assertEquals(9, pager().getAdapter().getCount());
        assertEquals(9, ((LinearLayout) keyboard.findViewById(R.id.linear_dots)).getChildCount());
        assertEquals("Goals", tabs().get(0).getTabMenuName());
        // The last tab's page is its index, 8.
        assertEquals(8, tabs().get(8).getPage());
        assertTrue(AppContext.getInstance().getTextToShare().startsWith("Send football emoji"));

        assertTrue(hasHit(analytics(), "screen=keyboard-launch, tid=UA-000000-1, type=screenview"));
        // Advances the simulated clock past the launch timer.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(hasHit(analytics(), "action=keyboard-launch - 5 second view, category=keyboard"));
        // Only one launch timer hit, even though the input view was made twice.
        assertEquals(1, analytics().stream().filter(hit -> hit.contains("keyboard-launch - ")).count());

        // hidden, the keyboard reports nothing; shown again, the current tab's timer counts
        service.onFinishInputView(false);
        // A baseline showing that 20 simulated seconds while hidden add no hits.
        int hits = analytics().size();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(hits, analytics().size());
        service.onStartInputView(new EditorInfo(), false);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After the keyboard is shown again, the timer is named after the current tab, Goals on
        // page 0.
        assertTrue(hasHit(analytics(), "action=keyboard-Goals- 5 second view"));
        assertTrue(ShadowLog.getLogsForTag("Tapstream").get(0).msg.startsWith("created for account"));
    }

    @Test
    public void tabsThatCannotBeHadLeaveTheKeyboardEmpty() throws Exception {
        // Stopped before opening, so the tab request fails.
        server.stop();
        open();
        // Real time for Volley's network thread to fail before idling delivers its error.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, tabButtons().getChildCount());
        // Without tabs, no adapter is set.
        assertNull(pager().getAdapter());
    }

    @Test
    public void pagesShowThumbnailsStoredUnderTheirResourceNameWithTheirType() throws Exception {
        openLoaded();
        List<Emoji> emojis = tabs().get(0).getEmojis();
        // Waits for both thumbnail files and for the second image to be set from its file.
        waitFor(() -> emojiFile("goals_ball_1").exists() && emojiFile("goals_star_2").exists()
                && thumbnail(0, 1).getDrawable() != null);
        // The stored file matches the served file byte for byte and is named after the emoji's
        // resource name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/thumbs/ball.png").toPath()),
                Files.readAllBytes(emojiFile("goals_ball_1").toPath()));
        // Types come from the downloaded content: the ball thumbnail decodes as PNG and becomes
        // IMAGE, and the star decodes as GIF.
        assertEquals(TypeEmoji.IMAGE, emojis.get(0).getEmojiType());
        assertEquals(TypeEmoji.GIF, emojis.get(1).getEmojiType());
    }

    @Test
    public void tabButtonsSwipesAndScrollsMoveAndMarkThePage() throws Exception {
        openLoaded();
        // Child 0 is the keyboards button, so tab n is child n + 1: child 3 is tab 2.
        View tab2 = tabButtons().getChildAt(3);
        tab2.performClick();
        assertEquals(2, pager().getCurrentItem());
        assertTrue(tab2.isSelected());
        assertFalse(tabButtons().getChildAt(1).isSelected());
        // The dots follow the page: dot 2 is on and dot 0 is off.
        assertEquals(R.drawable.circle_on, dotResource(2));
        assertEquals(R.drawable.circle_off, dotResource(0));

        // With 9 tabs, page 7 has no button of its own, so the more button is marked; AppContext
        // records page 7.
        pager().setCurrentItem(7);
        View more = tabButtons().getChildAt(7);
        assertTrue(more.isSelected());
        assertFalse(tab2.isSelected());
        assertEquals(R.drawable.circle_on, dotResource(7));
        assertEquals(7, AppContext.getInstance().currentPage);

        pager().setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        ScrollView page = page(2);
        // The content is made taller than the page so the ScrollView can actually scroll.
        page.getChildAt(0).setMinimumHeight(2000);
        page.requestLayout();
        ShadowLooper.idleMainLooper();
        // The scroll starts the end timer. One simulated second passes its 300 ms delay, so the
        // scroll of tab 2, Trophies, is reported.
        page.scrollTo(0, 120);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(hasHit(analytics(), "screen=keyboard-Trophies-scroll"));
    }

    @Test
    public void moreListsTabsSixAndOnAndMovesToTheChosenOne() throws Exception {
        openLoaded();
        View more = tabButtons().getChildAt(7);
        // The more button opens the more_tabs list inside the root layout.
        more.performClick();
        assertTrue(more.isSelected());
        ListView list = root().findViewById(R.id.more_tabs);
        // With 9 tabs the list holds tabs 6, 7 and 8; item 0 is tab 6, Referees.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Referees", ((TabMenu) list.getAdapter().getItem(0)).getTabMenuName());
        // List position 2 is tab 6 + 2 = 8. Choosing it moves the pager there and removes the
        // list.
        list.performItemClick(null, 2, 2);
        assertEquals(8, pager().getCurrentItem());
        assertNull(root().findViewById(R.id.more_tabs));

        more.performClick();
        // The close button also removes the list.
        root().findViewById(R.id.close_button).performClick();
        assertNull(root().findViewById(R.id.more_tabs));
        // A second click on more closes the list that the first click opened.
        more.performClick();
        more.performClick();
        assertNull(root().findViewById(R.id.more_tabs));
    }

    @Test
    @Config(shadows = ShadowPicker.class)
    public void keyboardsButtonShowsTheInputMethodPicker() throws Exception {
        // The flag is static, so it is cleared before the run.
        ShadowPicker.shown = false;
        openLoaded();
        // Child 0 is the keyboards button.
        tabButtons().getChildAt(0).performClick();
        assertTrue(ShadowPicker.shown);
    }

    @Test
    public void tappedEmojiGoesThroughCommitContentAfterTheSponsorBanner() throws Exception {
        // The editor accepts GIF and PNG, so emoji go through commitContent.
        openLoaded("image/gif", "image/png");
        // Waits for the Goals sponsor image file so the banner has an image to show.
        waitFor(() -> new File(new File(app.getFilesDir(), "Sponsor"), "GoalsSponsorPortrait.image").exists()
                && thumbnail(0, 1).getDrawable() != null);
        // The banner is detected as an extra child of the root layout.
        int children = root().getChildCount();
        thumbnail(0, 1).performClick();
        // A second tap while the first is still pending sends nothing more; only one commit
        // follows.
        thumbnail(0, 0).performClick();
        waitFor(() -> root().getChildCount() > children);
        ImageView banner = root().findViewById(R.id.imageSponsor);
        assertNotNull("the tab's sponsor image", banner.getDrawable());
        // Nothing is committed while the banner shows.
        assertTrue(connection.contents.isEmpty());

        // Three simulated seconds later, the banner is gone and the emoji has been committed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(root().findViewById(R.id.imageSponsor));
        assertEquals(1, connection.contents.size());
        InputContentInfo sent = connection.contents.get(0);
        // Shared as a content URI from the app's FileProvider, with the GIF type of star 2.
        assertEquals("content", sent.getContentUri().getScheme());
        assertEquals("com.selvavio.uno.fileprovider", sent.getContentUri().getAuthority());
        assertEquals("image/gif", sent.getDescription().getMimeType(0));
        // The share copy is named from the emoji name without spaces, plus share and the type's
        // extension: Goals Star 2 gives GoalsStar2share.gif.
        assertTrue(emojiFile("GoalsStar2share.gif").exists());
        assertTrue(hasHit(analytics(), "screen=keyboard-Goals-Goals Star 2"));

        // Tapping the ball, a PNG, commits a second time after its own banner.
        thumbnail(0, 0).performClick();
        waitFor(() -> root().findViewById(R.id.imageSponsor) != null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, connection.contents.size());
        assertEquals("image/png", connection.contents.get(1).getDescription().getMimeType(0));

        // a file of no known type is not committed
        File unknown = emojiFile("GoalsBall1share.emoji");
        Files.write(unknown.toPath(), "not an image".getBytes());
        // Called directly with a file whose content no decoder recognises, so no MIME type is
        // found and nothing is added.
        service.sendEmoji(unknown, tabs().get(0).getEmojis().get(0));
        assertEquals(2, connection.contents.size());
    }

    @Test
    public void failedDownloadSendsTheStoredThumbnailThroughAShareIntent() throws Exception {
        // Registers an image share activity in the editor's package so the ACTION_SEND intent has
        // a target.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(EDITOR, EDITOR + ".Share"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(EDITOR, EDITOR + ".Share"), filter);
        openLoaded();
        pager().setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // Page 1 is Stadiums. Waits until its second thumbnail is stored and shown.
        waitFor(() -> emojiFile("stadiums_cup_2").exists() && thumbnail(1, 1).getDrawable() != null);
        // With the server gone, the full-screen download fails.
        server.stop();

        thumbnail(1, 1).performClick();
        waitFor(() -> root().findViewById(R.id.imageSponsor) != null);
        ImageView banner = root().findViewById(R.id.imageSponsor);
        // After the failure, the banner shows the copy_paste drawable instead of a sponsor image.
        assertEquals(R.drawable.copy_paste, shadowOf(banner.getBackground()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertTrue(emojiFile("stadiums_cup_2").exists());
        // The stored thumbnail is copied to the share name and sent instead, as PNG.
        assertTrue(emojiFile("StadiumsCup2share.png").exists());
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The intent is addressed to the editor's package.
        assertEquals(EDITOR, shared.getPackage());
        assertEquals("image/png", shared.getType());
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.selvavio.uno.fileprovider", uri.getAuthority());

        // a second failure sends the thumbnail again
        thumbnail(1, 1).performClick();
        waitFor(() -> root().findViewById(R.id.imageSponsor) != null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("image/png", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(emojiFile("StadiumsCup2share.png").exists());
    }

    @Test
    public void sponsorImagesAreStoredByTabNameAndBannerSponsorHandsOverItsFile() throws Exception {
        openLoaded();
        File sponsors = new File(app.getFilesDir(), "Sponsor");
        waitFor(() -> new File(sponsors, "CelebrationsSponsorLandscape.image").exists()
                && new File(sponsors, "GoalsSponsorPortrait.image").exists());
        // Stadiums has no portrait sponsor image, so no file is made for it.
        assertFalse(new File(sponsors, "StadiumsSponsorPortrait.image").exists());

        // A one-element array lets the lambda hand back the file.
        File[] handed = new File[1];
        new SponsorDao().loadBannerSponsor(tabs().get(0).getSponsor().getSponsorMessageLandscape(), app,
                response -> handed[0] = response);
        waitFor(() -> handed[0] != null);
        // The handed file holds the served landscape image.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/sponsor/landscape.png").toPath()),
                Files.readAllBytes(handed[0].toPath()));
    }

    @Test
    public void shareButtonCommitsTheServedShareText() throws Exception {
        openLoaded();
        ((ViewGroup) keyboard.findViewById(R.id.share_container)).getChildAt(0).performClick();
        // The first button in share_container commits AppContext's share text into the editor.
        assertEquals(AppContext.getInstance().getTextToShare(), editText.getText().toString());
        assertTrue(editText.getText().toString().startsWith("Send football emoji"));
    }

    @Test
    public void appButtonStartsTheSupportScreen() throws Exception {
        openLoaded();
        ((ViewGroup) keyboard.findViewById(R.id.share_container)).getChildAt(1).performClick();
        // The second button in share_container starts Support and reports an Open-App screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Support.class.getName(), started.getComponent().getClassName());
        assertTrue(hasHit(analytics(), "screen=keyboard-Open-App"));
    }

    @Test
    public void keysDeleteToggleCapsSendEnterAndCommitCharacters() {
        open();
        service.onKey('a', null);
        // A letter does not clear shift, so b and c both come out capital.
        service.onKey(Keyboard.KEYCODE_SHIFT, null);
        service.onKey('b', null);
        service.onKey('c', null);
        assertEquals("aBC", editText.getText().toString());
        // Delete removes the last character.
        service.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("aB", editText.getText().toString());
        // Done sends an Enter key event, which RecordingConnection keeps instead of passing it to
        // the editor.
        service.onKey(Keyboard.KEYCODE_DONE, null);
        assertEquals(KeyEvent.KEYCODE_ENTER, connection.keys.get(0).getKeyCode());
    }

    @Test
    public void localBitmapUriIsAPngInThePicturesFolder() throws Exception {
        service = Robolectric.buildService(ServiceEmojiKeyboard.class).create().get();
        // Writes the bitmap as a PNG under the external Pictures folder and returns a file URI to
        // it.
        Uri uri = service.getLocalBitmapUri(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        File file = new File(uri.getPath());
        assertEquals(service.getExternalFilesDir(Environment.DIRECTORY_PICTURES), file.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap read = BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        // Decoding the file back confirms the PNG format and the original width of 4 px.
        assertEquals(4, read.getWidth());
    }
}
