/*
 * Checks that TabMenuDao.loadEmojiTabsJson calls onFailure, and never onSuccess, for two served
 * answers: a body that is not JSON, and JSON whose only tab has nothing but a name. Each round
 * writes the answer as tabs.json in a temporary folder. It then serves that folder on the loopback
 * address, at the port of the tabs_url resource, calls the DAO and waits until a callback sets
 * outcome.
 */
package com.selvavio.fifaekeyboard.model.dao;

import static com.selvavio.fifaekeyboard.ServiceEmojiKeyboardTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selvavio.fifaekeyboard.R;
import com.selvavio.fifaekeyboard.interfaces.Callback;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import contentapi.ContentApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TabMenuDaoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String outcome;

    @Test
    public void answersThatAreNotTheTabListCallOnFailure() throws Exception {
        for (String answer : new String[]{"<html>not json</html>", "{\"textToShare\": \"t\", \"tabs\": [{\"name\": \"No emojis\"}]}"}) {
            Files.write(new File(folder.getRoot(), "tabs.json").toPath(), answer.getBytes("UTF-8"));
            Context context = RuntimeEnvironment.getApplication();
            ContentApiServer server = new ContentApiServer(folder.getRoot(),
                    new URL(context.getString(R.string.tabs_url)).getPort());
            server.start();
            // Reset each round so that the first answer's result can't end the wait of the second
            // round.
            outcome = null;
            new TabMenuDao().loadEmojiTabsJson(context, new Callback() {
                @Override
                public void onSuccess(ArrayList<TabMenu> response) {
                    outcome = "success";
                }

                @Override
                public void onFailure() {
                    outcome = "failure";
                }
            });
            try {
                waitFor(() -> outcome != null);
            } finally {
                // Stopping in finally frees the port even if waitFor throws, so the next round can
                // bind the same port again.
                server.stop();
            }
            // The answer is the assertion message, so a failing round shows which body was
            // accepted.
            assertEquals(answer, "failure", outcome);
        }
    }
}
