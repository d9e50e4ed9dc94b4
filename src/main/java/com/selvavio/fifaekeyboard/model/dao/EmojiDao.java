/*
 * Downloads emoji images by HTTP POST and files them under the app's private Emojis directory.
 * Each load method builds its own AsyncHttpClient, takes the body as a temp file, sniffs its MIME
 * type, then moves it into Emojis and reports through EmojiCallBack. Thumbnails keep the emoji's
 * resource name and set the Emoji's type; full-screen images go to a share file whose extension
 * follows the MIME type.
 */
package com.selvavio.fifaekeyboard.model.dao;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.selvavio.fifaekeyboard.interfaces.EmojiCallBack;
import com.selvavio.fifaekeyboard.model.dto.Emoji;
import com.selvavio.fifaekeyboard.model.dto.TypeEmoji;
import com.selvavio.fifaekeyboard.util.Util;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class EmojiDao {

    private RequestQueue queue;

    public EmojiDao(){
    }

    /**
     * Thumbnail failures are only printed, so responseCallback hears nothing on error; on success
     * it gets the moved file and the same Emoji, now typed.
     */
    public void loadEmojiThumbnail(final Emoji emoji, final Context context, final EmojiCallBack responseCallback){

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("api_key", "YOUR_API_KEY");
        client.post(emoji.getEmojiUrlThumbnails(), null, new FileAsyncHttpResponseHandler(context) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                System.out.print("onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {

                System.out.print("onSuccess");
                String mimeType = Util.getMimeTypeOfFile(file.getPath());
                // A null MIME type counts as a plain image, a gif match sets GIF, a png match sets
                // IMAGE, and any other type leaves the Emoji's type as it was.
                if(mimeType == null){
                    emoji.setEmojiType(TypeEmoji.IMAGE);
                }else{
                    if(mimeType.contains("image/gif")){
                        emoji.setEmojiType(TypeEmoji.GIF);
                    }else if (mimeType.contains("image/png")) {
                        emoji.setEmojiType(TypeEmoji.IMAGE);
                    }
                }
                File directory = new File(context.getFilesDir(), "Emojis");
                if (!directory.exists()) {
                    directory.mkdirs(); // if it doesn't exist, create it
                }

                File newFile = new File(directory, emoji.getEmojiResourceName());
                // A resource name such as ../x resolves outside Emojis; the temp file is then
                // dropped and no callback fires.
                if (!isInsideDirectory(directory, newFile)) {
                    file.delete();
                    return;
                }

                // move the downloaded file into the Emojis folder under the emoji's resource name
                file.renameTo(newFile);
                // Deleting after the rename clears the temp file if the move did not happen.
                file.delete();
                responseCallback.onSuccessEmoji(newFile, emoji);

            }});

    }

    /**
     * Unlike thumbnails, failures here reach responseCallback.onFailure, and the 3000 ms timeout
     * bounds the wait.
     */
    public void loadEmojiFullScreen(final Emoji emoji, final Context context, final EmojiCallBack responseCallback){

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(3000);
        client.addHeader("api_key", "YOUR_API_KEY");
        client.post(emoji.getEmojiUrlFullScreen(), null, new FileAsyncHttpResponseHandler(context) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                responseCallback.onFailure();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                String mimeType = Util.getMimeTypeOfFile(file.getPath());
                // An emoji named "Goal Kick" becomes GoalKickshare.gif by default and for any
                // other type, GoalKickshare.png for a png, and GoalKickshare.emoji with no MIME
                // type.
                String emojiName = emoji.getEmojiName().replace(" ", "");
                String fileName = emojiName + "share" + ".gif";
                if(mimeType == null){
                    fileName = emojiName + "share" + ".emoji";
                }else{
                    if(mimeType.contains("image/gif")){
                        fileName = emojiName + "share" + ".gif";
                    }else if (mimeType.contains("image/png")) {
                        fileName = emojiName + "share" + ".png";
                    }
                }
                File directory = new File(context.getFilesDir(), "Emojis");
                // Create the storage directory if it does not exist
                if (!directory.exists()) {
                    directory.mkdirs(); // if it doesn't exist, create it
                }

                // The name is checked before anything is deleted; an older share file of the same
                // name is removed so the rename can take its place.
                File fileToDelete = new File(directory, fileName);
                if (!isInsideDirectory(directory, fileToDelete)) {
                    file.delete();
                    responseCallback.onFailure();
                    return;
                }
                if(fileToDelete.exists()){
                    fileToDelete.delete();
                }

                // move the downloaded file into the Emojis folder under the share file name
                file.renameTo(new File(directory, fileName));
                file.delete();
                File newFile = new File(directory, fileName);
                responseCallback.onSuccessEmoji(newFile, emoji);

            }
        });

    }

    /**
     * Canonical paths resolve .. and links; the trailing separator stops a sibling such as EmojisX
     * from counting as inside, and an IOException counts as outside.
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
