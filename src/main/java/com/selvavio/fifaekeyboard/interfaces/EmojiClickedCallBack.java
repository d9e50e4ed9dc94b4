/*
 * Tells a listener which Emoji the user clicked.
 */
package com.selvavio.fifaekeyboard.interfaces;

import com.selvavio.fifaekeyboard.model.dto.Emoji;

public interface EmojiClickedCallBack {
    void onEmojiClicked(Emoji emoji);
}
