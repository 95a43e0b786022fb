/*
 * Immutable holder for one brand's image, link, name and branch count, all stored as strings.
 */
package com.draranor.dotbnc.Model;

public class OurBrand {


    private String BrandsURL;

    public String getBrandsURL() {
        return BrandsURL;
    }

    private String BrandImage;

    public String getBrandImage() {
        return BrandImage;
    }

    public String getNoOfBranches() {
        return NoOfBranches;
    }

    private String NoOfBranches;

    public String getBrandName() {
        return BrandName;
    }

    private String BrandName;
    /**
     * The argument order is image, URL, name, count; because all four are strings, swapped
     * arguments still compile.
     */
    public OurBrand(String BrandImage,String BrandsURL,String BrandName,String NoOfBranches)
    {
        this.BrandImage=BrandImage;
        this.BrandsURL=BrandsURL;
        this.BrandName=BrandName;
        this.NoOfBranches=NoOfBranches;
    }
}
