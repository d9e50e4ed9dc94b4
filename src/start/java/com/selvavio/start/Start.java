/*
 * main hands the class to JUnitCore so RobolectricTestRunner can set up a simulated Android
 * runtime. run then works in one pass: it starts the content server, opens the keyboard service on
 * an EditText and polls until the service holds its tab list. It prints each tab with its emoji
 * count, then builds the Support activity and prints the last URL its questions WebView loaded.
 * The server is stopped in every case.
 */
package com.selvavio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.EditText;

import com.selvavio.fifaekeyboard.R;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;
import com.selvavio.fifaekeyboard.services.ServiceEmojiKeyboard;
import com.selvavio.fifaeworldcup.Support;

import contentapi.ContentApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * The README's start. Robolectric stands in for Android, the host: this does Android's part and
 * no more. It serves stubs/content with the content API stand-in, opens the keyboard in an editor
 * and prints the tabs that it loaded, then opens the support screen and prints the page that its
 * questions view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner prepare the simulated Android
        // environment, which a plain main could not do.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 1 on any failure, after the traces have gone to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the port in tabs_url, so the app's own URL reaches it unchanged. A
        // URL without a port would give -1 here.
        ContentApiServer server = new ContentApiServer(new File("stubs/content"),
                new URL(app.getString(R.string.tabs_url)).getPort());
        server.start();
        try {
            ServiceEmojiKeyboard service = Robolectric.buildService(ServiceEmojiKeyboard.class).create().get();
            EditText editText = new EditText(app);
            EditorInfo info = new EditorInfo();
            InputConnection connection = editText.onCreateInputConnection(info);
            // doStartInput cannot be called directly from here, so reflection attaches the
            // EditText's connection the way an editor gaining focus would.
            ReflectionHelpers.callInstanceMethod(InputMethodService.class, service, "doStartInput",
                    ClassParameter.from(InputConnection.class, connection),
                    ClassParameter.from(EditorInfo.class, info),
                    ClassParameter.from(boolean.class, false));
            service.onCreateInputView();
            // Allows up to 10 seconds of wall-clock time for Volley's network thread to answer.
            long end = System.currentTimeMillis() + 10000;
            while (ReflectionHelpers.getField(service, "listOfTabs") == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the keyboard loaded no tabs from " + app.getString(R.string.tabs_url));
                }
                // Idling the main looper runs what Volley posts there, so the service can handle
                // the response.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            List<TabMenu> tabs = ReflectionHelpers.getField(service, "listOfTabs");
            System.out.println();
            System.out.println("Keyboard tabs:");
            for (TabMenu tab : tabs) {
                System.out.println("  " + tab.getTabMenuName() + ": " + tab.getEmojis().size() + " emoji");
            }

            // setup takes the activity through create, start and resume, so its WebView has
            // already been asked to load.
            Support support = Robolectric.buildActivity(Support.class).setup().get();
            WebView questions = support.findViewById(com.selvavio.fifaeworldcup.R.id.webViewQ);
            System.out.println("Support questions page: " + shadowOf(questions).getLastLoadedUrl());
        } finally {
            // Stopped even when loading or an assertion fails, which frees the port.
            server.stop();
        }
    }
}
