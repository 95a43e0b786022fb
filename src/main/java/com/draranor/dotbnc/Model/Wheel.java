/*
 * Holder for one gamification entry with an id, title, description, link, image, type, action and
 * expiry date, all kept as strings.
 */
package com.draranor.dotbnc.Model;

public class Wheel {

    private String gamificationID,title,description,url,image,type,action,expiryDate;
    public Wheel( String gamificationID,String title,String description,String url,String image,String type,String action,
                  String expiryDate) {
        this.gamificationID=gamificationID;
        this.title=title;
        this.description=description;
        this.url=url;
        this.image=image;
        this.type=type;
        this.action=action;
        this.expiryDate=expiryDate;
    }
   /**
    * This constructor leaves type, action and expiryDate null, so their getters return null for
    * entries built this way.
    */
   public Wheel( String gamificationID,String title,String description,String url,String image ) {
       this.gamificationID=gamificationID;
        this.title=title;
        this.description=description;
        this.url=url;
        this.image=image;
    }
    public String getgamificationID() {
        return gamificationID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }
    public String getType() {
        return type;
    }
    public String getAction() {
        return action;
    }
    public String getExpiryDate() {
        return expiryDate;
    }

}
