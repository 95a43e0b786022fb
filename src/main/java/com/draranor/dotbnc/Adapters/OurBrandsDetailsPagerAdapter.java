/*
 * Supplies the two pages of a brand's detail screen: a branches page built from the locations URL
 * and a menu page built from the menu file name. FragmentStatePagerAdapter asks getItem for a page
 * when it needs one and may destroy and recreate it, so each call builds a new fragment.
 */
package com.draranor.dotbnc.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draranor.dotbnc.Fragments.OurBranches;
import com.draranor.dotbnc.Fragments.OurMenu;

public class OurBrandsDetailsPagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    Context _context;
    Activity _activity;
    String AboutURL,locationsURL,MenuURL;

    public OurBrandsDetailsPagerAdapter(FragmentManager fm, int NumOfTabs, Context _context, Activity _activity, String about, String locations, String menu) {
        super(fm);
        AboutURL=about;
        this.locationsURL=locations;
        MenuURL=menu;
        this._context = _context;
        this._activity = _activity;
        // The count is fixed at 2 whatever NumOfTabs is passed, which matches the two cases
        // handled in getItem.
        this.mNumOfTabs = 2;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        switch (position) {
            case 0:
                fragment=new OurBranches(_activity,locationsURL);
                break;
            case 1:
                fragment= new OurMenu(_activity,MenuURL);
                break;
            default:
                return null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
