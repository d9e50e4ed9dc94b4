/*
 * Reports a downloaded emoji file with the Emoji it belongs to, or failure.
 */
package com.selvavio.fifaekeyboard.interfaces;

import com.selvavio.fifaekeyboard.model.dto.Emoji;

import java.io.File;

public interface EmojiCallBack {
    void onSuccessEmoji(File response, Emoji emoji);
    void onFailure();
}
