/*
 * Settings screen with two tabs, each showing a fragment in a ViewPager, plus a back control that
 * closes the activity. Tabs and pager are kept in step both ways: the pager's page-change listener
 * moves the tab indicator, and the tab listener moves the pager. The order in which onCreate adds
 * the tabs must match the positions TabsPagerAdapter maps to fragments, since tab position and
 * page index are used as the same number.
 */
package com.elletor.donottouch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elletor.donottouch.views.fragment.CustomizationFragment;
import com.elletor.donottouch.views.fragment.SecurityFragment;

public class SettingsActivity extends BaseActivity {

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(Color.parseColor("#FF1DB26E"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFffff"));
        // Converts 4 dp to pixels; on a display density of 3.0 this gives 12 px.
        tabLayout.setSelectedTabIndicatorHeight((int) (4 * getResources().getDisplayMetrics().density));
        // Normal and selected text use the same colour, so only the indicator shows which tab is
        // active.
        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));

        // Tab titles
        tabLayout.addTab(tabLayout.newTab().setText("SECURITY"));
        tabLayout.addTab(tabLayout.newTab().setText("CUSTOMIZATION"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // viewpager
        final ViewPager pager = findViewById(R.id.pager);
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Without this listener the tab highlight would not follow swipes between pages.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tab listener
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 0 or 1 is used directly as the page index in the adapter.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Pressing onBack
        findViewById(R.id.activity_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class TabsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Must equal both the number of tabs added in onCreate and the number of cases in getItem;
         * any position without a case gets null from getItem.
         */
        int pageCount = 2;

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SecurityFragment();
                    break;
                case 1:
                    fragment = new CustomizationFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
           return pageCount;
        }
    }
}
