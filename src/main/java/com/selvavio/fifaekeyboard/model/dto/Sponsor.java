/*
 * Holds the pair of sponsor image URLs. TabMenuDao checks each one for null before storing its
 * image, so a tab may have one orientation, both or none.
 */
package com.selvavio.fifaekeyboard.model.dto;

/**
 * A tab's sponsor images: the URLs of the portrait and landscape banners, null when the tab has none.
 */
public class Sponsor {

    private String sponsorMessagePortrait;
    private String sponsorMessageLandscape;

    public Sponsor(String sponsorMessagePortrait, String sponsorMessageLandscape){
        this.sponsorMessagePortrait = sponsorMessagePortrait;
        this.sponsorMessageLandscape = sponsorMessageLandscape;
    }

    public String getSponsorMessagePortrait() {
        return sponsorMessagePortrait;
    }

    public String getSponsorMessageLandscape() {
        return sponsorMessageLandscape;
    }
}
