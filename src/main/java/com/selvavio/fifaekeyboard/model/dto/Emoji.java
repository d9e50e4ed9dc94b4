/*
 * Plain holder for one emoji's data. All fields except the type are fixed by the constructor,
 * which TabMenuDao fills with absolute URLs.
 */
package com.selvavio.fifaekeyboard.model.dto;

/**
 * One emoji of a tab: its name, the file name it is stored under, the URLs of its thumbnail and
 * full-screen files, and its type once the thumbnail has been downloaded.
 */
public class Emoji {

    private String emojiName;
    /**
     * Used as the file name under files/Emojis, where EmojiPagerAdapter looks for the stored
     * thumbnail.
     */
    private String emojiResourceName;
    private String emojiUrlThumbnails;
    private String emojiUrlFullScreen;
    /**
     * Null until it is set after the thumbnail download; it is then IMAGE or GIF.
     */
    private TypeEmoji emojiType;

    public Emoji(String emojiName, String emojiResourceName, String emojiUrlThumbnails, String emojiUrlFullScreen){
        this.emojiName = emojiName;
        this.emojiResourceName = emojiResourceName;
        this.emojiUrlThumbnails = emojiUrlThumbnails;
        this.emojiUrlFullScreen = emojiUrlFullScreen;
    }

    public String getEmojiName() {
        return emojiName;
    }

    public String getEmojiResourceName() {
        return emojiResourceName;
    }

    public String getEmojiUrlThumbnails() {
        return emojiUrlThumbnails;
    }

    public String getEmojiUrlFullScreen() {
        return emojiUrlFullScreen;
    }

    public TypeEmoji getEmojiType() {
        return emojiType;
    }

    public void setEmojiType(TypeEmoji emojiType) {
        this.emojiType = emojiType;
    }
}
