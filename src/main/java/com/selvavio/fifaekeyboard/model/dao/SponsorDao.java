/*
 * Fetches sponsor images by HTTP POST through a new AsyncHttpClient per call. loadBannerSponsor
 * passes the downloaded file straight to ImageCallback, while loadImageByName moves the download
 * into the private Sponsor directory under the given name and reports nothing back. Failures in
 * both are only printed.
 */
package com.selvavio.fifaekeyboard.model.dao;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.selvavio.fifaekeyboard.interfaces.ImageCallback;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class SponsorDao {

    // Call to the banner image API
    public void loadBannerSponsor(String url, final Context context, final ImageCallback callback){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("api_key", "YOUR_API_KEY");
        // The file is handed over where the library left it.
        client.post(url, null, new FileAsyncHttpResponseHandler(context) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // ImageCallback has no failure method, so on error the caller is never called
                // back.
                System.out.print("onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                callback.onSuccessImage(file);
            }});
    }

    // Downloads an image and stores it by name in the Sponsor folder
    public void loadImageByName(String imgName, String url, final Context context){
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("api_key", "YOUR_API_KEY");
        client.post(url, null, new FileAsyncHttpResponseHandler(context) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                System.out.print("onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                File directory = new File(context.getFilesDir(), "Sponsor");
                if (!directory.exists()) {
                    directory.mkdirs(); // if it doesn't exist, create it
                }
                // imgName becomes the stored file name; a name that escapes Sponsor, such as ../x,
                // is rejected and the temp file discarded.
                File target = new File(directory, imgName);
                if (!isInsideDirectory(directory, target)) {
                    file.delete();
                    return;
                }
                file.renameTo(target);
                file.delete();
            }});
    }

    /**
     * Canonical paths resolve .. segments; the appended separator keeps a sibling like SponsorX
     * from matching, and an IOException is treated as outside.
     */
    private static boolean isInsideDirectory(File directory, File target) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
