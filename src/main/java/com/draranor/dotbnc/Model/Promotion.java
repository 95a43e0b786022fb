/*
 * Mutable holder for one banner: its text, image and link, each with a getter and a setter.
 */
package com.draranor.dotbnc.Model;

public class Promotion {

    private  String bannerString;
    public String getBannerURL() {
        return bannerURL;
    }

    public void setBannerURL(String bannerURL) {
        this.bannerURL = bannerURL;
    }

    private  String bannerURL;
    private  String bannerImage;

    /**
     * The argument order is text, image, URL; swapping the last two still compiles, since all
     * three are strings.
     */
    public Promotion( String bannerString,String bannerImage,String bannerURL) {
        this.bannerString = bannerString;
        this.bannerImage=bannerImage;
        this.bannerURL=bannerURL;
    }
    public void setBannerString(String bannerString) {
        this.bannerString = bannerString;
    }
    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }
    public String getBannerString() {
        return bannerString;
    }
}
