/*
 * Fetches the tab list with Volley and turns the JSON into TabMenu objects with their Emoji and
 * Sponsor, answering once through the Callback. Parsing happens in the Volley response listener.
 * The share text is recorded, the sponsor image downloads are started through SponsorDao and
 * onSuccess is called only after every tab has parsed, so a bad answer yields onFailure and no
 * partial list.
 */
package com.selvavio.fifaekeyboard.model.dao;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.selvavio.fifaekeyboard.AppContext.AppContext;
import com.selvavio.fifaekeyboard.R;
import com.selvavio.fifaekeyboard.interfaces.Callback;
import com.selvavio.fifaekeyboard.model.dto.Emoji;
import com.selvavio.fifaekeyboard.model.dto.Sponsor;
import com.selvavio.fifaekeyboard.model.dto.TabMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the tab list from the content API by POST with an api_key header. The file URLs in the
 * answer are taken relative to the tab list's own URL.
 */
public class TabMenuDao {

    /**
     * Builds the tabs in the API's order, each tab's page being its position, keeps the share
     * text in AppContext and stores each tab's sponsor images before calling onSuccess. A failed
     * request or an answer without the expected fields calls onFailure.
     */
    public void loadEmojiTabsJson(final Context context, final Callback responseCallback){
        final String url = context.getString(R.string.tabs_url);
        // A new request queue is made on every call.
        RequestQueue queue = Volley.newRequestQueue(context);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ArrayList<TabMenu> tabs = new ArrayList<>();
                        try {
                            URL base = new URL(url);
                            JSONArray tabsJson = response.getJSONArray("tabs");
                            // The loop index becomes the tab's page, so the pager shows the tabs
                            // in the API's order.
                            for (int i = 0; i < tabsJson.length(); i++) {
                                JSONObject tabJson = tabsJson.getJSONObject(i);
                                JSONArray emojisJson = tabJson.getJSONArray("emojis");
                                ArrayList<Emoji> emojis = new ArrayList<>();
                                for (int j = 0; j < emojisJson.length(); j++) {
                                    JSONObject emojiJson = emojisJson.getJSONObject(j);
                                    // The fields name, resourceName, thumbnail and fullScreen are
                                    // all required; a missing one throws JSONException and fails
                                    // the whole load.
                                    emojis.add(new Emoji(emojiJson.getString("name"), emojiJson.getString("resourceName"),
                                            new URL(base, emojiJson.getString("thumbnail")).toString(),
                                            new URL(base, emojiJson.getString("fullScreen")).toString()));
                                }
                                // The sponsor object is optional: optJSONObject gives null when it
                                // is absent, and sponsorUrl then yields null for both images, so
                                // every tab still gets a Sponsor.
                                JSONObject sponsorJson = tabJson.optJSONObject("sponsor");
                                Sponsor sponsor = new Sponsor(sponsorUrl(base, sponsorJson, "portrait"),
                                        sponsorUrl(base, sponsorJson, "landscape"));
                                tabs.add(new TabMenu(tabJson.getString("name"), i, sponsor, emojis));
                            }
                            // Read after the tabs, so a missing textToShare discards the parsed
                            // tabs and leaves the previous share text in place.
                            AppContext.getInstance().setTextToShare(response.getString("textToShare"));
                        } catch (JSONException | MalformedURLException e) {
                            responseCallback.onFailure();
                            return;
                        }
                        // onSuccess follows these calls without waiting for any result from them.
                        SponsorDao sponsorDao = new SponsorDao();
                        for (TabMenu tab : tabs) {
                            if (tab.getSponsor().getSponsorMessagePortrait() != null) {
                                // Files are named after the tab: tab Goals gives
                                // GoalsSponsorPortrait.image, so two tabs with the same name use
                                // the same file.
                                sponsorDao.loadImageByName(tab.getTabMenuName() + "SponsorPortrait.image",
                                        tab.getSponsor().getSponsorMessagePortrait(), context);
                            }
                            if (tab.getSponsor().getSponsorMessageLandscape() != null) {
                                sponsorDao.loadImageByName(tab.getTabMenuName() + "SponsorLandscape.image",
                                        tab.getSponsor().getSponsorMessageLandscape(), context);
                            }
                        }
                        responseCallback.onSuccess(tabs);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors end the same way as a malformed answer.
                        responseCallback.onFailure();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("api_key", "YOUR_API_KEY");
                return headers;
            }
        };
        queue.add(request);
    }

    /**
     * The sponsor image URL under key, or null when the tab has no sponsor or no such image.
     */
    private static String sponsorUrl(URL base, JSONObject sponsorJson, String key) throws MalformedURLException {
        // A sponsor object without the key counts the same as having no sponsor for that
        // orientation.
        if (sponsorJson == null || !sponsorJson.has(key)) {
            return null;
        }
        return new URL(base, sponsorJson.optString(key)).toString();
    }
}
