/*
 * Hands back a downloaded image file; it has no failure method.
 */
package com.selvavio.fifaekeyboard.interfaces;

import java.io.File;

public interface ImageCallback {
    void onSuccessImage(File response);
}
