/*
 * Immutable holder for one branch: its name, title, image and coordinates, all kept as the strings
 * passed to the constructor.
 */
package com.draranor.dotbnc.Model;

public class OurBranche {


    private String BranchName;
    private String BranchTitle;
    private String BranchImg;

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    /**
     * The coordinates stay as strings, so callers must parse them if they need numbers.
     */
    private String Latitude;
    private String Longitude;
public OurBranche(String BranchName,String BranchTitle,String BranchImg,String Latitude,String Longitude)
{
this.BranchName=BranchName;
    this.BranchTitle=BranchTitle;
    this.BranchImg=BranchImg;
    this.Latitude=Latitude;
    this.Longitude=Longitude;
}
    public String getBranchName() {
        return BranchName;
    }

    public String getBranchTitle() {
        return BranchTitle;
    }

    public String getBranchImg() {
        return BranchImg;
    }

}
