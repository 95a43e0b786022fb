package com.draranor.dotbnc.Model;

/**
 * Expandable-list child for one offer: the offer's image URL.
 */
public class TitleChild {

    private String imgURL;

    public TitleChild(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgURL() {
        return imgURL;
    }
}
