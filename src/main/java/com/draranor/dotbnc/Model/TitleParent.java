/*
 * Parent row for the expandable list library: it holds a title, a logo URL, a promotion image URL,
 * a random id and the child list the library reads through getChildObjectList.
 */
package com.draranor.dotbnc.Model;

import com.bignerdranch.expandablerecyclerview.Model.ParentObject;

import java.util.List;
import java.util.UUID;

public class TitleParent implements ParentObject{

    private String title;
    private UUID id;
    private String brandlogoUrl;
    public String getPromotionsUrl() {
        return promotionsUrl;
    }

    public void setPromotionsUrl(String promotionsUrl) {
        this.promotionsUrl = promotionsUrl;
    }

    private String promotionsUrl;

    public String getBrandlogoUrl() {
        return brandlogoUrl;
    }

    public void setBrandlogoUrl(String brandlogoUrl) {
        this.brandlogoUrl = brandlogoUrl;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public TitleParent(String title,String brandlogoUrl,String promotionsUrl)
    {
        this.title=title;
        this.brandlogoUrl=brandlogoUrl;
        this.promotionsUrl=promotionsUrl;
        // Each construction draws a new random UUID, so two parents with identical fields still
        // have different ids unless setId overwrites one.
        id=UUID.randomUUID();
    }



    public UUID getId() {
        return id;
    }
    /**
     * Null until setChildObjectList is called.
     */
    private List<Object> mChildrenList;

    @Override
    public List<Object> getChildObjectList() {
        return mChildrenList;
    }

    @Override
    public void setChildObjectList(List<Object> list) {
        // The list is stored as given, so later changes to it by the caller show up here.
        mChildrenList = list;
    }
}
