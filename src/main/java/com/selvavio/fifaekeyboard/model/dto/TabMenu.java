/*
 * Built once by TabMenuDao, which sets page to the tab's index in the API answer. So page also
 * equals the tab's pager position and its place in the tab list.
 */
package com.selvavio.fifaekeyboard.model.dto;

import java.util.ArrayList;

/**
 * One tab of the keyboard: its name, the pager page that shows it, its sponsor and its emoji.
 */
public class TabMenu {

    private String tabMenuName;
    private int page;
    private Sponsor sponsor;
    /**
     * getEmojis returns this list itself, so changes made through it are seen by later page
     * builds.
     */
    private ArrayList<Emoji> emojis;

    public TabMenu(String tabMenuName, int page, Sponsor sponsor, ArrayList<Emoji> emojis){
        this.tabMenuName = tabMenuName;
        this.page = page;
        this.sponsor = sponsor;
        this.emojis = emojis;
    }

    public String getTabMenuName() {
        return tabMenuName;
    }

    public int getPage() {
        return page;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public ArrayList<Emoji> getEmojis() {
        return emojis;
    }
}
