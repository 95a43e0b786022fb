/*
 * Shows a detail screen for one brand: a collapsing toolbar titled from the "BrandName" intent
 * extra sits above a swipeable pager whose pages come from OurBrandsDetailsPagerAdapter, fed with
 * URL extras from the launching intent. onCreate sets up the toolbar, then the tabs, then the
 * pager, and setupTabIcons finally swaps the tab views for icon-and-label layouts. The toolbar
 * navigation icon, the home menu item and goback all close the activity.
 */
package com.draranor.dotbnc.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranor.dotbnc.Adapters.OurBrandsDetailsPagerAdapter;
import com.draranor.dotbnc.R;

public class OurBrandsDetails extends AppCompatActivity {

    TextView tvheader;
    Context _context;
    Activity _activity;

    TabLayout tabLayout;

    /**
     * tabIcons and tabLabels are parallel arrays: index i of each describes the same tab.
     */
    private int[] tabIcons = {
            R.drawable.ic_locations,
            R.drawable.ic_coffee_cup,
            R.drawable.ic_about
    };

    private int[] tabLabels = {
            R.string.Locations,
            R.string.OurCoffee,
            R.string.user_info
    };

    OurBrandsDetailsPagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brandsdetails_parent_layout);

        _context = this;
        _activity = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The navigation click finishes the activity directly rather than going through
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The title comes only from the "BrandName" extra of the launching intent.
        collapsingToolbar.setTitle(getIntent().getStringExtra("BrandName"));
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbar.setExpandedTitleColor(Color.WHITE);

        ViewPager viewPager = findViewById(R.id.container);
        // Tab Layout
        tabLayout = findViewById(R.id.tabs);
        // The tabs are tied to the pager before it has an adapter; once the adapter is set below,
        // the TabLayout builds its tabs from it.
        tabLayout.setupWithViewPager(viewPager);

        // The tab count is read here, before the adapter is attached, and passed to the adapter
        // together with the intent's URL extras.
        adapter = new OurBrandsDetailsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), _context, _activity, getIntent().getStringExtra("BranchesURL"),getIntent().getStringExtra("BranchesURL"),getIntent().getStringExtra("MenuUrl"));
        viewPager.setAdapter(adapter);
        // This must run after setAdapter so that getTabAt finds tabs; a null tab would throw on
        // setCustomView.
        setupTabIcons();
    }



    private void setupTabIcons() {
        // Only tabs 0 and 1 get custom views, each reading the same index from tabLabels and
        // tabIcons.
        for (int i = 0 ; i < 2; i++) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_icons, null);
            TextView textView = view.findViewById(R.id.nav_label);
            ImageView img = view.findViewById(R.id.nav_icon);
            textView.setText(getResources().getString(tabLabels[i]));
            textView.setTextColor(getResources().getColor(R.color.offwhite));
            img.setImageResource(tabIcons[i]);
            tabLayout.getTabAt(i).setCustomView(view);
        }
    }



    /**
     * The public method with a single View parameter has the signature an android:onClick layout
     * attribute requires.
     */
    public void goback(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // This is the up button enabled by setDisplayHomeAsUpEnabled, and it is routed to the
            // normal back behaviour.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
