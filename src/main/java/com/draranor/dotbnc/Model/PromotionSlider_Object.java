package com.draranor.dotbnc.Model;

/**
 * One dashboard banner: its image link, title and promotion text.
 */
public class PromotionSlider_Object {

    private String image;
    private String title;
    private String description;

    public PromotionSlider_Object(String image, String title, String description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    public String getImage_drawable() {
        return image;
    }
}
