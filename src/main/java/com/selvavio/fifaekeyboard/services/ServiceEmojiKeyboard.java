/*
 * An input method service that shows tabbed pages of emoji images and sends a chosen image into
 * the focused editor. onCreateInputView inflates the layout and asks the facade for the tabs; once
 * they arrive, it builds the tab buttons, the ViewPager with its adapter and the page dots, then
 * starts the analytics timers. A tapped emoji goes through commitEmoji, which loads its file,
 * shows a sponsor banner for three seconds and then calls sendEmoji. sendEmoji commits the image
 * as rich content when the editor accepts its MIME type, or otherwise fires a share intent aimed
 * at the editor's app. The listOfTabs, mPager and keyboardLayout fields are shared by these
 * callbacks, so each method that reads the current tab needs the tab load to have succeeded first.
 */
package com.selvavio.fifaekeyboard.services;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selvavio.fifaekeyboard.Analitycs.GoogleAnalyticsKeyboard;
import com.selvavio.fifaekeyboard.AppContext.AppContext;
import com.selvavio.fifaekeyboard.R;
import com.selvavio.fifaekeyboard.adapters.EmojiPagerAdapter;
import com.selvavio.fifaekeyboard.adapters.MoreTabsAdapter;
import com.selvavio.fifaekeyboard.facade.EmojiKeyBoardFacade;
import com.selvavio.fifaekeyboard.interfaces.Callback;
import com.selvavio.fifaekeyboard.interfaces.EmojiCallBack;
import com.selvavio.fifaekeyboard.interfaces.EmojiClickedCallBack;
import com.selvavio.fifaekeyboard.interfaces.ScrollCallBack;
import com.selvavio.fifaekeyboard.interfaces.TabButtonsCallBack;
import com.selvavio.fifaekeyboard.model.dao.EmojiDao;
import com.selvavio.fifaekeyboard.model.dto.Emoji;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;
import com.selvavio.fifaekeyboard.util.Util;
import com.selvavio.fifaekeyboard.views.TabButtonsView;
import com.tapstream.sdk.Config;
import com.tapstream.sdk.Tapstream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own KeyboardView listener; among the listener methods only onKey does work, and the
 * others are left empty.
 */
public class ServiceEmojiKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener{

    /**
     * Authority of the {@link FileProvider} that serves the shared emoji files.
     */
    private static final String AUTHORITY = "com.selvavio.uno.fileprovider";

    /**
     * MIME type for a still image.
     */
    private static final String MIME_TYPE_PNG = "image/png";

    /**
     * MIME type for an animated GIF.
     */
    private static final String MIME_TYPE_GIF = "image/gif";

    /**
     * Default tag for logging
     */
    private static final String TAG = "ImageKeyboard";

    private View layout_access_granted;
    /**
     * Built only inside the tab-load success callback; closePopup and onPageSelected drive its
     * button highlighting.
     */
    private TabButtonsView tabButtonsView;
    /**
     * Assigned when the tabs arrive, and read by every method that needs the current tab through
     * getCurrentItem.
     */
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Stays null until the facade reports success, which is why onStartInputView checks it before
     * starting the tab timer.
     */
    private ArrayList<TabMenu> listOfTabs = null;
    private MoreTabsAdapter moreTabsAdapter;
    /**
     * Toggled by the shift key and kept until the next shift press, so it acts as a caps lock
     * rather than a one-shot shift.
     */
    private boolean caps = false;
    /**
     * Non-null exactly while the overflow tab list is attached to relative_layout; showPopup uses
     * it as the open or closed switch.
     */
    private View moreTabsPopup = null;
    /**
     * Root of the inflated keyboard; the banner, the popup and the pager are all looked up or
     * attached under its relative_layout.
     */
    private View keyboardLayout = null;
    /**
     * Holds the most recently inflated sponsor overlay so that closeSponsorBanner can detach it.
     */
    private View layout_sponsor_banner;
    /**
     * Set on a tap and cleared only after the delayed send runs, so taps during the three-second
     * banner are ignored.
     */
    private boolean sendingEmoji = false;

    /**
     * Seconds already reported by the launch timer, rising in steps of 5 on each tick.
     */
    private int counterKeyboardLaunch = 0;
    /**
     * The Handler binds to the looper of the thread that builds the service, and each timer's
     * runnable reposts itself on it.
     */
    final Handler handlerKeyboardLaunchEvent = new Handler();
    Runnable runnableKeyboardLaunchEvent = null;

    /**
     * Seconds reported for the current tab; reset to 0 each time the tab timer restarts.
     */
    private int counterKeyboardTab = 0;
    final Handler handlerKeyboardTab = new Handler();
    Runnable runnableKeyboardTab = null;

    /**
     * Seconds reported since the last scroll ended inside a page; reset when that timer restarts.
     */
    private int counterKeyboardTabScroll = 0;
    final Handler handlerKeyboardScroll = new Handler();
    Runnable runnableKeyboardScroll = null;

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Uses the connection of the editor that is bound at the moment of the key press.
        InputConnection ic = getCurrentInputConnection();
        // The sound plays before the key is acted on, for every key code, including shift.
        playClick(primaryCode);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Removes one character before the cursor and nothing after it.
                ic.deleteSurroundingText(1, 0);
                break;
            case Keyboard.KEYCODE_SHIFT:
                caps = !caps;
                break;
            case Keyboard.KEYCODE_DONE:
                // A down and an up event are both sent so that the editor sees a complete Enter
                // key press.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            default:
                // The key code is read as one UTF-16 char; for example 97 becomes 'a', and with
                // caps on it becomes 'A'.
                char code = (char) primaryCode;
                // Only letters change case, so digits and punctuation are committed as they are
                // even with caps on.
                if (Character.isLetter(code) && caps) {
                    code = Character.toUpperCase(code);
                }
                // A cursor position of 1 leaves the cursor just after the committed character.
                ic.commitText(String.valueOf(code), 1);
        }
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public View onCreateInputView() {
        // Inflated with no parent; the input method window sizes the view that is returned at the
        // end.
        keyboardLayout = this.getLayoutInflater().inflate(R.layout.emoji_keyboard, null);

        // Captured as final so that the tab callbacks below can hide the dots and redraw them on
        // page changes.
        final LinearLayout dotsTabsLayout = keyboardLayout.findViewById(R.id.linear_dots);

        // The per-row count goes into the shared AppContext before the tabs are loaded and the
        // pager adapter is built: 7 in landscape, 5 otherwise.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            AppContext.getInstance().numberOfEmojisPerRow = 7;
        }else {
            AppContext.getInstance().numberOfEmojisPerRow = 5;
        }


        Config config = new Config("TAPSTREAM_ACCOUNT_NAME", "TAPSTREAM_SDK_SECRET");
        Tapstream.create(getApplication(), config);


        // All wiring that needs the tabs runs in onSuccess; onFailure does nothing, so after a
        // failed load the layout has no pager content, buttons or dots.
        new EmojiKeyBoardFacade().loadTabs(getApplicationContext(), new Callback() {
            public void onSuccess(final ArrayList<TabMenu> tabs) {
                listOfTabs = tabs;
                // With zero or one tab the dots are hidden but still take up their space, since
                // INVISIBLE differs from GONE.
                if(listOfTabs.size() <= 1){
                    dotsTabsLayout.setVisibility(View.INVISIBLE);
                }
                tabButtonsView = new TabButtonsView(getApplicationContext(), listOfTabs, new TabButtonsCallBack() {
                    @Override
                    public void openKeyboards() {
                        // Opens the system picker, so the user can switch to another keyboard.
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showInputMethodPicker();
                    }

                    @Override
                    public void openMoreActions() {
                        // Shows the overflow list of tabs, or closes it when it is already open.
                        showPopup(keyboardLayout, tabs);
                    }

                    @Override
                    public void openTab(int position) {

                        // The button position doubles as the pager index and as the index into
                        // listOfTabs.
                        TabMenu tabMenu = listOfTabs.get(position);
                        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack( "keyboard-"+tabMenu.getTabMenuName());

                        // The pager jumps without animation; a real page change then runs
                        // onPageSelected, which restarts the tab timer.
                        mPager.setCurrentItem(position, false);
                        // Choosing a tab while the overflow list is open also removes that list.
                        if(moreTabsPopup != null){
                            RelativeLayout relativeLayout = keyboardLayout.findViewById(R.id.relative_layout);
                            relativeLayout.removeView(moreTabsPopup);
                            moreTabsPopup = null;
                        }
                    }
                });

                mPager = keyboardLayout.findViewById(R.id.pager);
                mPagerAdapter = new EmojiPagerAdapter(getApplicationContext(),listOfTabs,getLayoutInflater(), new EmojiClickedCallBack() {
                    @Override
                    public void onEmojiClicked(Emoji emoji) {
                        // The guard lets only one emoji be in flight; the flag is cleared inside
                        // the delayed runnables in commitEmoji.
                        if(!sendingEmoji){
                            sendingEmoji = true;
                            commitEmoji(emoji);
                        }
                    }
                }, new ScrollCallBack() {
                    @Override
                    public void startScroll() {
                        // Scrolling inside a page stops the tab view timer; it starts again on the
                        // next page selection or when the input view reappears.
                        handlerKeyboardTab.removeCallbacks(runnableKeyboardTab);
                    }

                    @Override
                    public void endScroll(int distance) {
                       // Reads the tab shown when the scroll ends, not the tab that was shown when
                       // it started.
                       TabMenu tabMenu = listOfTabs.get(mPager.getCurrentItem());
                       // A scroll that ends at the top (0 or below) is reported as a plain tab view,
                       // and a positive distance is reported with "-scroll". Either way the scroll
                       // timer is restarted.
                       if(distance <= 0){
                           GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-"+  tabMenu.getTabMenuName());
                       }
                       if(distance > 0){
                           GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-"+  tabMenu.getTabMenuName() + "-scroll");

                       }
                        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
                        timerKeyboardTabScrollEvent();
                    }
                });
                mPager.setAdapter(mPagerAdapter);

                // Keeps the tab buttons, the dots and the timers in step with the page that is
                // shown.
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        System.out.print("onPageScrolled");

                    }
                    public void onPageSelected(int page) {
                        System.out.print("onPageSelected");
                        // Stored globally so that closePopup can later decide which tab button to
                        // highlight.
                        AppContext.getInstance().currentPage = page;
                        // With T as TABS_BEFORE_MORE and M as MAX_TABS_WITHOUT_MORE, the page's
                        // own button is highlighted when page < T and there are more than M tabs,
                        // when there are exactly M tabs and page < M, or when there are at most T
                        // tabs; otherwise the More button is highlighted. For instance, if T were
                        // 4 and M 5, six tabs at page 4 would highlight More, while five tabs at
                        // page 4 would highlight the page's own button.
                        if( (page < TabButtonsView.TABS_BEFORE_MORE && listOfTabs.size() > TabButtonsView.MAX_TABS_WITHOUT_MORE)
                                || (listOfTabs.size() == TabButtonsView.MAX_TABS_WITHOUT_MORE && page < TabButtonsView.MAX_TABS_WITHOUT_MORE)
                                || listOfTabs.size() <= TabButtonsView.TABS_BEFORE_MORE){
                            tabButtonsView.selectTabFromPage(page);
                        } else {
                            tabButtonsView.selectMoreTabs();
                        }

                        // Dots are matched to pages by index, so the dot at the page's index turns
                        // on and all the others turn off.
                        int countChild = dotsTabsLayout.getChildCount();
                        for(int i=0;i< countChild;i++){
                            View childView = dotsTabsLayout.getChildAt(i);
                            if(page == i){
                                childView.setBackgroundResource(R.drawable.circle_on);
                            }else {
                                childView.setBackgroundResource(R.drawable.circle_off);
                            }
                        }

                        // A page change ends the launch and scroll timers for good, until they are
                        // started again, and restarts the tab timer from 0.
                        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
                        handlerKeyboardLaunchEvent.removeCallbacks(runnableKeyboardLaunchEvent);
                        timerKeyboardTabEvent();
                    }
                    public void onPageScrollStateChanged(int state) {
                        // Reported each time the pager settles to idle, tagged with the tab shown
                        // at that moment.
                        if(state == ViewPager.SCROLL_STATE_IDLE){
                            TabMenu tabMenu = listOfTabs.get( mPager.getCurrentItem());
                            GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-swipe-"+ tabMenu.getTabMenuName());
                       }
                    }
                });

                LinearLayout tabButtonslayout = keyboardLayout.findViewById(R.id.buttons_tabs_layout);
                // Clearing first keeps the buttons from doubling if this callback runs again for
                // the same layout.
                if(tabButtonslayout.getChildCount() > 0){
                    tabButtonslayout.removeAllViews();
                }
                // createButtons is given the container, but the views it returns are added here
                // one by one.
                ArrayList<View> listOfViews = tabButtonsView.createButtons(tabButtonslayout);
                for (View view : listOfViews) {
                    tabButtonslayout.addView(view);
                }

                // place the dots
                dotsTabsLayout.removeAllViews();
                // Dots are 6 dp squares with a 3 dp right margin, converted to pixels for this
                // device.
                int dotSize = Util.dpToPx(6, getApplicationContext());
                int margin = Util.dpToPx(3, getApplicationContext());
                for(int i=0;i < listOfTabs.size();i++){
                    View view = new View(getApplicationContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                    view.setLayoutParams(layoutParams);
                    // The margins are set after setLayoutParams, which still applies because the
                    // view holds this same params object.
                    layoutParams.setMargins(0, 0, margin, 0);
                    view.setBackgroundResource( R.drawable.circle_off);
                    // The first dot starts on because the pager opens at item 0.
                    if(i==0){
                        view.setBackgroundResource(R.drawable.circle_on);
                    }
                    dotsTabsLayout.addView(view);
                }
                // Reports the launch once per tab load and starts the five-second launch view
                // timer.
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-launch");

                timerKeyboardLaunchEvent();
            }

            public void onFailure() {

            }
        });

        return keyboardLayout;
    }

    /**
     * Maps a key code to a system click sound: space, Done or newline, delete, and a standard
     * click for everything else.
     */
    private void playClick(int keyCode){
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
        switch(keyCode){
            case ' ':
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            case Keyboard.KEYCODE_DONE:
            case '\n':
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            default: am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
    }

    /**
     * The View argument is not read; the shared text from AppContext is committed at the cursor
     * after a share event is reported.
     */
    public void shareKeyboard(View view){
        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-share-keyboard");
        InputConnection ic = getCurrentInputConnection();
        ic.commitText(AppContext.getInstance().getTextToShare(), 1);
    }

    public void openApp(View view){
        // The clicked view must be a Button; its label, with spaces turned into dashes, names the
        // event, so "Open App" reports "keyboard-Open-App".
        String buttonText = ((Button) view).getText().toString();
        buttonText = buttonText.replace(" ","-");
        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-"+buttonText);
        String packageName = getApplicationContext().getPackageName();
        // Starts this keyboard's own app, found through its launcher intent.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        startActivity(launchIntent);

    }
    /**
     * Both outcomes of the load show the sponsor banner and wait 3000 ms before sending, so every
     * send is preceded by the banner.
     */
    public void commitEmoji(final Emoji emoji){

        // On success the DAO supplies the file and the emoji that are sent once the delay is over.
        new EmojiDao().loadEmojiFullScreen(emoji, getApplicationContext(), new EmojiCallBack() {
            @Override
            public void onSuccessEmoji(final File file, final  Emoji emojiResponse) {
                openSponsorBanner();
                // The delay runs on a new Handler bound to the looper of the thread that delivers
                // the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeSponsorBanner();
                        sendEmoji(file, emojiResponse);
                        // Cleared only after the send, so a tap during the delay is dropped by the
                        // guard in onEmojiClicked.
                        sendingEmoji = false;
                    }
                }, 3000);
            }

            @Override
            public void onFailure() {
                openSponsorBanner();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeSponsorBanner();
                        // When the full-screen load fails, the emoji already stored under
                        // files/Emojis is copied to the emoji name with spaces removed, plus
                        // "share" and an extension from its MIME type. For example, a GIF emoji
                        // named "Free Kick" becomes "FreeKickshare.gif".
                        File emojiDirectory = new File(getApplicationContext().getFilesDir(), "Emojis");

                        // The stored emoji file is found by its resource name under files/Emojis.
                        File file = new File(emojiDirectory, emoji.getEmojiResourceName());
                        String mimeType = Util.getMimeTypeOfFile(file.getPath());
                        String fileEmojiName = emoji.getEmojiName().replace(" ", "");
                        // ".gif" is the default extension, and it is replaced only when the MIME
                        // lookup gives a value.
                        String shareFile = fileEmojiName + "share.gif";
                        // An unknown type gets ".emoji"; because contains is used, a type string
                        // with extra parameters still counts as GIF or PNG.
                        if (mimeType == null) {
                            shareFile = fileEmojiName + "share.emoji";

                        } else if (mimeType.contains(MIME_TYPE_GIF)) {
                            shareFile = fileEmojiName + "share.gif";
                        } else if (mimeType.contains(MIME_TYPE_PNG)) {
                            shareFile = fileEmojiName + "share.png";
                        }

                        // The directory is created if it is missing, so that the copy target can
                        // be opened.
                        if (!emojiDirectory.exists()) {
                            emojiDirectory.mkdirs();
                        }
                        File fileCheckShareFile = new File(emojiDirectory, shareFile);
                        // Any earlier share file is deleted first, so the copy has a free
                        // target. The stored emoji stays for the page and for later sends.
                        if (fileCheckShareFile.exists()) {
                            fileCheckShareFile.delete();
                        }
                        // Try-with-resources closes both streams, even when the copy fails.
                        try (InputStream in = new FileInputStream(file);
                             OutputStream out = new FileOutputStream(new File(emojiDirectory, shareFile))) {
                            byte[] buffer = new byte[8192];
                            // The copy moves 8 KB at a time and stops when read returns -1 at the
                            // end of the file.
                            for (int read; (read = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, read);
                            }
                        } catch (IOException e) {
                            // A failed copy is only logged, and the send below still goes ahead
                            // with the share path.
                            Log.e(TAG, "copy failed for " + file, e);
                        }

                        // The file is pointed at the copied path because sendEmoji derives both
                        // the content URI and the MIME type from this path.
                        file = new File(emojiDirectory, shareFile);

                        // The emoji that was passed in is used, since no emoji object comes back
                        // from a failed load.
                        sendEmoji(file, emoji);
                        sendingEmoji = false;
                    }
                }, 3000);
            }
        });

    }
    /**
     * Adds a full-size overlay over the keyboard that slides an image up from below: the current
     * tab's sponsor file when there is one, otherwise a bundled drawable chosen by orientation.
     */
    public void openSponsorBanner(){
        File fileSponsor = null;
        TabMenu tabMenu = listOfTabs.get(mPager.getCurrentItem());
        // A sponsor file is looked for only when the tab has both a portrait and a landscape
        // message; for a tab named "Goals" in portrait, the file is
        // Sponsor/GoalsSponsorPortrait.image.
        if( tabMenu.getSponsor().getSponsorMessagePortrait() != null &&  tabMenu.getSponsor().getSponsorMessageLandscape() != null){
            File sponsorDirectory = new File(getApplicationContext().getFilesDir(), "Sponsor");
            if (!sponsorDirectory.exists()) {
                sponsorDirectory.mkdirs();
            }
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                fileSponsor = new File(sponsorDirectory, tabMenu.getTabMenuName() + "SponsorLandscape.image");
            } else {
                fileSponsor = new File(sponsorDirectory, tabMenu.getTabMenuName() + "SponsorPortrait.image");
            }
        }

        // The overlay is stored in a field first, because closeSponsorBanner needs this same
        // instance later.
        RelativeLayout relativeLayout = keyboardLayout.findViewById(R.id.relative_layout);

        layout_sponsor_banner = this.getLayoutInflater().inflate(R.layout.send_emoji_sponsor, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_sponsor_banner.setLayoutParams(params);
        relativeLayout.addView(layout_sponsor_banner);

        ImageView imageView = layout_sponsor_banner.findViewById(R.id.imageSponsor);
        // The image starts one container height down and animates to 0, which slides it up into
        // view.
        imageView.setTranslationY(relativeLayout.getHeight());

        imageView.animate().translationY(0);
        // Without a readable sponsor file the bundled drawable is set as the background instead of
        // the image.
        if(fileSponsor != null && fileSponsor.exists()){
            imageView.setImageURI(Uri.parse(fileSponsor.toString()));
        }else {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                imageView.setBackgroundResource(R.drawable.copy_paste_landscape);
            } else{
                imageView.setBackgroundResource(R.drawable.copy_paste);
            }
        }

    }
    public void closeSponsorBanner(){
        // The null check covers a call that comes before any banner has been opened.
        if(layout_sponsor_banner != null){
            RelativeLayout relativeLayout = keyboardLayout.findViewById(R.id.relative_layout);
            relativeLayout.removeView(layout_sponsor_banner);

            ImageView imageView = layout_sponsor_banner.findViewById(R.id.imageSponsor);
            int y = relativeLayout.getHeight();
            imageView.animate().translationY(y);

        }
    }
    /**
     * Reports the send, for example "keyboard-Goals-Free Kick", then hands the file over either as
     * committed content or as a share intent.
     */
    public void sendEmoji(File file, Emoji emoji){
        TabMenu tabMenu = listOfTabs.get(mPager.getCurrentItem());
        GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-"+tabMenu.getTabMenuName() + "-" + emoji.getEmojiName());

        // getUriForFile throws IllegalArgumentException if the file lies outside the paths the
        // provider is set up to serve.
        Uri contentUri = FileProvider.getUriForFile(this, AUTHORITY, file);
        String mimeType = Util.getMimeTypeOfFile(file.getPath());

        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // Commits content only for a known type that the editor declares: a GIF file needs the
        // editor to accept GIF, and a PNG file needs it to accept PNG. Anything else goes to the
        // share branch.
        if (mimeType != null && ((isCommitContentSupported(getCurrentInputEditorInfo(), MIME_TYPE_GIF) && mimeType.contains(MIME_TYPE_GIF)) ||
                (isCommitContentSupported(getCurrentInputEditorInfo(), MIME_TYPE_PNG) && mimeType.contains(MIME_TYPE_PNG)))) {
            String description = emoji.getEmojiName();
            int flags = 0;
            // From API 25 on, the read grant travels with commitContent through this flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
            } else {
                // Before API 25 the read permission has to be granted to the target package by hand.
                try {
                    grantUriPermission(editorInfo.packageName, contentUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    Log.e(TAG, "grantUriPermission failed packageName=" + editorInfo.packageName
                            + " contentUri=" + contentUri, e);
                }


            }
            // The clip label is the emoji's name, and its one MIME type is the file's own; no link
            // URI is attached.
            final InputContentInfoCompat inputContentInfoCompat = new InputContentInfoCompat(
                    contentUri,new ClipDescription(description, new String[]{mimeType}),null);
            // The result of commitContent is not checked, so an editor that refuses the content
            // gets no fallback.
            InputConnectionCompat.commitContent(getCurrentInputConnection(),getCurrentInputEditorInfo(),
                    inputContentInfoCompat, flags, null);


        } else {
            // Fallback: an ACTION_SEND intent carrying the file's URI and its MIME type.
            if (contentUri != null) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.setType(mimeType);
                    // Restricted to the editor's package when one is known; a null package leaves
                    // the intent open to any matching app.
                    shareIntent.setPackage(getCurrentAppPackage(getApplicationContext(), editorInfo));
                    // NEW_TASK is needed because the activity is started from a service context.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Nothing is started when no activity can handle the intent.
                    if (shareIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(shareIntent);
                    }
                } catch(ActivityNotFoundException ex) {

                }
            }
        }
    }
    /**
     * Writes the bitmap as a PNG named with the current time in milliseconds under the app's
     * external pictures folder, and returns a file URI, or null if writing fails. PNG is lossless,
     * so the quality of 90 has no effect.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
    /**
     * Returns true only when there is an editor and a live connection, its package passes
     * validatePackageName, and one of its declared content MIME types matches.
     */
    private boolean isCommitContentSupported(
            @Nullable EditorInfo editorInfo, @NonNull String mimeType) {
        if (editorInfo == null) {
            return false;
        }

        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        if (!validatePackageName(editorInfo)) {
            return false;
        }

        // An editor that declares no content types gives an empty array, so the result is false.
        final String[] supportedMimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String supportedMimeType : supportedMimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks that the package named in the EditorInfo belongs to the app that is bound to this
     * input method.
     */
    private boolean validatePackageName(@Nullable EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }

        // From API 23 on the package name is trusted; on older versions it is
        // checked against the uid of the current input binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }
        // The binding's uid identifies the app on the other end of the connection.
        final InputBinding inputBinding = getCurrentInputBinding();
        if (inputBinding == null) {
            Log.e(TAG, "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int packageUid = inputBinding.getUid();
        // From KitKat on, checkPackage throws when the package is not owned by that uid, and that
        // throw is turned into false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                appOpsManager.checkPackage(packageUid, packageName);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        // Below KitKat, the package must be one of the packages that share the binding's uid.
        final PackageManager packageManager = getPackageManager();
        final String possiblePackageNames[] = packageManager.getPackagesForUid(packageUid);
        for (final String possiblePackageName : possiblePackageNames) {
            if (packageName.equals(possiblePackageName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Prefers the editor's own package; failing that, returns the first running process whose
     * first package resolves, or null when none does.
     */
    public String getCurrentAppPackage(Context context, EditorInfo currentInputEditorInfo) {
        if (currentInputEditorInfo != null && currentInputEditorInfo.packageName != null)
            return currentInputEditorInfo.packageName;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            // Processes that list no packages are skipped and logged.
            if (processInfo.pkgList.length == 0) {
                Log.i("DISCARDED PACKAGE", processInfo.processName);
                continue;
            }
            try {
                // A package that cannot be resolved moves the search on to the next process.
                return pm.getPackageInfo(processInfo.pkgList[0], PackageManager.GET_ACTIVITIES).packageName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return null;
    }
    /**
     * Toggles the overflow list: it builds and attaches the list when none is open, and otherwise
     * closes the open one.
     */
    private void showPopup(View layout, ArrayList<TabMenu> tabs) {
        final RelativeLayout relativeLayout = layout.findViewById(R.id.relative_layout);
        if(moreTabsPopup == null){

            LinearLayout shareContainer = layout.findViewById(R.id.share_container);
            ViewPager pager = layout.findViewById(R.id.pager);


            moreTabsPopup = this.getLayoutInflater().inflate(R.layout.emoji_popup, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            moreTabsPopup.setLayoutParams(params);
            // Sized to cover the share bar and the pager together, across the full width of the
            // container.
            moreTabsPopup.getLayoutParams().width = relativeLayout.getWidth();
            moreTabsPopup.getLayoutParams().height = shareContainer.getHeight() + pager.getHeight();
            relativeLayout.addView(moreTabsPopup);

            final ListView moreTabs = moreTabsPopup.findViewById(R.id.more_tabs);

            Button button = moreTabsPopup.findViewById(R.id.close_button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closePopup(relativeLayout);
                }
            });

            ArrayList<TabMenu> nextLists = new ArrayList<>();
            // Lists the tabs from index TABS_BEFORE_MORE to the end, which are the tabs without
            // their own button.
            for(int i = TabButtonsView.TABS_BEFORE_MORE; i < tabs.size();i++){
                nextLists.add(tabs.get(i));
            }
            moreTabsAdapter = new MoreTabsAdapter(getApplicationContext(), nextLists, this.getLayoutInflater());
            moreTabs.setAdapter(moreTabsAdapter);

            moreTabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapter, View view, int position, long id) {
                    final TabMenu tabMenu = (TabMenu) adapter.getItemAtPosition(position);
                    // Each listed tab carries its own pager index, so jumping to it does not
                    // depend on its row position in the list.
                    int page = tabMenu.getPage();
                    mPager.setCurrentItem(page, false);
                    // Picking a tab detaches the list directly, without calling closePopup, so no
                    // tab button is reselected here.
                    relativeLayout.removeView(moreTabsPopup);
                    moreTabsPopup = null;
                    GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-"+tabMenu.getTabMenuName());
                }
            });
            // Reported only when the list opens, not when it closes.
            GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendViewTrack("keyboard-more");

        } else {
            closePopup(relativeLayout);
        }

    }
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // Shown again after onFinishInputView, the current tab's timer counts anew.
        if (!restarting && listOfTabs != null) {
            timerKeyboardTabEvent();
        }
    }
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // Hidden, switched away or destroyed, the keyboard reports no view time.
        handlerKeyboardLaunchEvent.removeCallbacks(runnableKeyboardLaunchEvent);
        handlerKeyboardTab.removeCallbacks(runnableKeyboardTab);
        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
    }
    /**
     * Detaches the overflow list; the current tab's button is reselected only for pages before
     * TABS_BEFORE_MORE, so for later pages More stays highlighted.
     */
    public void closePopup(ViewGroup relativeLayout){
        relativeLayout.removeView(moreTabsPopup);
        moreTabsPopup = null;
        if(AppContext.getInstance().currentPage < TabButtonsView.TABS_BEFORE_MORE){
            tabButtonsView.selectCurrentTab();
        }
    }

    /**
     * This reports "keyboard-launch - 5 second view", then 10, 15 and so on, until onPageSelected,
     * onFinishInputView or the next call removes the runnable.
     */
    public void timerKeyboardLaunchEvent(){
        // Any earlier chain is removed before its runnable is replaced; the old runnable reposts
        // itself, so without this step it would keep running and could no longer be removed.
        handlerKeyboardLaunchEvent.removeCallbacks(runnableKeyboardLaunchEvent);
        counterKeyboardLaunch = 0;

        runnableKeyboardLaunchEvent = new Runnable() {
            @Override
            public void run() {
                // The first tick comes 5000 ms after the start and reports 5, the next reports 10,
                // and so on.
                counterKeyboardLaunch = counterKeyboardLaunch + 5;
                String message = "keyboard-launch - " + counterKeyboardLaunch +" second view";
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard",message);
                handlerKeyboardLaunchEvent.postDelayed(this, 5000);
            }
        };
        handlerKeyboardLaunchEvent.postDelayed(runnableKeyboardLaunchEvent, 5000);
    }

    /**
     * Restarts the per-tab view timer from 0; each tick reports, for example, "keyboard-Goals- 5
     * second view".
     */
    public void timerKeyboardTabEvent(){
        handlerKeyboardTab.removeCallbacks(runnableKeyboardTab);
        counterKeyboardTab = 0;
        runnableKeyboardTab = new Runnable() {
            @Override
            public void run() {
                counterKeyboardTab = counterKeyboardTab + 5;
                // The tab name is read again on every tick, so the message names whichever tab is
                // shown at that moment.
                String message = "keyboard-" +  listOfTabs.get(mPager.getCurrentItem()).getTabMenuName() +"- " + counterKeyboardTab +" second view";
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard",message);
                handlerKeyboardTab.postDelayed(this, 5000);
            }
        };
        handlerKeyboardTab.postDelayed(runnableKeyboardTab, 5000);
    }

    /**
     * Restarts the scroll view timer from 0; each tick reports, for example, "keyboard-Goals -
     * scroll - 10 second view" after two ticks.
     */
    public void timerKeyboardTabScrollEvent(){
        handlerKeyboardScroll.removeCallbacks(runnableKeyboardScroll);
        counterKeyboardTabScroll= 0;
        runnableKeyboardScroll = new Runnable() {
            @Override
            public void run() {
                counterKeyboardTabScroll = counterKeyboardTabScroll + 5;
                // Like the tab timer, this reads the current page on each tick, so it needs
                // listOfTabs and mPager to be set.
                String message = "keyboard-" + listOfTabs.get(mPager.getCurrentItem()).getTabMenuName()+ " - scroll - " + counterKeyboardTabScroll +" second view";
                GoogleAnalyticsKeyboard.getInstance(getApplicationContext()).sendEventTrack("keyboard",message);
                handlerKeyboardScroll.postDelayed(this, 5000);
            }
        };
        handlerKeyboardScroll.postDelayed(runnableKeyboardScroll, 5000);
    }
}
