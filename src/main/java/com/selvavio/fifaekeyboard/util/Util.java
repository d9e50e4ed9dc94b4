/*
 * Static helpers: reading an image file's MIME type from its header, and converting dp to pixels
 * for the current display.
 */
package com.selvavio.fifaekeyboard.util;

import android.content.Context;
import android.graphics.BitmapFactory;

public class Util {

    /**
     * The MIME type of an image file, read from its content, since downloaded files have no
     * extension; null when the file is not an image that Android decodes.
     */
    public static String getMimeTypeOfFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no bitmap memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    public static int dpToPx(int dp, Context context) {
        // The result is rounded: 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
