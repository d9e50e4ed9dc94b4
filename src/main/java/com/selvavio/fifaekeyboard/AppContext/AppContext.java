/*
 * Holds one process-wide instance of mutable values that the pager adapter, the tab buttons and
 * the tab loader read and write directly. Only the creation of the instance is synchronized, not
 * access to its fields.
 */
package com.selvavio.fifaekeyboard.AppContext;

/**
 * App-wide state shared by the keyboard's parts: the emoji per row of a page, the pager's current
 * page and the text that the share button sends, which comes with the tab list.
 */
public class AppContext {

    private static AppContext instance;

    public int numberOfEmojisPerRow = 5;
    public int currentPage = 0;
    /**
     * Empty until a tab list loads its textToShare.
     */
    private String textToShare = "";

    private AppContext(){
    }

    public static synchronized AppContext getInstance(){
        if(instance == null){
            instance = new AppContext();
        }
        return instance;
    }

    public String getTextToShare() {
        return textToShare;
    }

    public void setTextToShare(String textToShare) {
        this.textToShare = textToShare;
    }
}
