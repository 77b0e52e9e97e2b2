/*
 * Runs the settings screen: a two-tab ViewPager holding a SecurityFragment and a
 * CustomizationFragment, with the tab strip and pager kept in step both ways. The adapter stores
 * each page it builds in the activity's fields, so refreshFragment and the permission callback can
 * reach the live fragment. A banner ad is requested in onCreate and hidden in onResume while
 * ADS_DISABLED holds, unless its timed period has lapsed, in which case the flag is cleared.
 * Request code 457 sets or removes BLINK; 456 goes to the security page.
 */
package com.elletor.donottouch.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.views.fragment.CustomizationFragment;
import com.elletor.donottouch.views.fragment.SecurityFragment;

public class SettingsActivity extends BaseActivity {

    /**
     * Last SecurityFragment built by the adapter; null until page 0 is first created.
     */
    private SecurityFragment securityFragment;
    private CustomizationFragment customizationFragment;

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed at 2, so the adapter only requests positions 0 and 1.
         */
        int pageCount = 2;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and overwrites the matching field, so the fields
            // hold the most recently created page.
            switch (position) {

                case 0: {
                    securityFragment = new SecurityFragment();
                    return securityFragment;
                }

                case 1: {
                    customizationFragment = new CustomizationFragment();
                    return customizationFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(Color.parseColor("#FF1DB26E"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFffff"));

        // Converts 4dp to pixels; at density 2.0 the indicator is (int)(2.0 * 4.0) = 8 px high.
        final float density = getResources().getDisplayMetrics().density;
        tabLayout.setSelectedTabIndicatorHeight((int) (density * 4.0F));
        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));
        // Tab order must match getItem, since tab positions go straight to setCurrentItem: tab 0
        // is security, tab 1 customization.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.SECURITY)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.CUSTOMIZATION)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = findViewById(R.id.pager);

        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Swiping moves the tab indicator; the tab listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        findViewById(R.id.activity_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume so a lapsed ad-free period is noticed when the user returns.
        boolean isAdsDisabled = MemoryStorage.getInstance(SettingsActivity.this).getBooleanProperty("ADS_DISABLED");
        if (isAdsDisabled) {
            long longProperty = MemoryStorage.getInstance(SettingsActivity.this).getLongProperty("ADS_DISABLED_TIME");
            // A stored start time of zero or less skips the expiry check, so ads stay hidden with
            // no time limit.
            if (longProperty > 0) {
                // Days, defaulting to 1. With 3 days the period ends 3 * 86,400,000 = 259,200,000
                // ms after the stored start; the product is computed as long.
                long longProperty1 = MemoryStorage.getInstance(SettingsActivity.this).getLongProperty("ADS_DISABLED_TIME_SHARE", 1);
                // the time-limited ad-free period (in days) has run out
                if ((longProperty1 * 24 * 60 * 60 * 1000) + longProperty < System.currentTimeMillis()) {
                    MemoryStorage.getInstance(SettingsActivity.this).removeProperty("ADS_DISABLED_TIME");
                    MemoryStorage.getInstance(SettingsActivity.this).setBooleanProperty("ADS_DISABLED", false);
                    // Returning skips hiding the ad view, so the banner loaded in onCreate stays
                    // visible.
                    return;
                }
            }
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 refreshes the security page, any other value the customization page, by rerunning
     * its onResume; a page not yet created is skipped.
     */
    public void refreshFragment(int pos){
        if(pos==0){
            if(securityFragment!=null){
                securityFragment.onResume();
            }
        }else {
            if(customizationFragment!=null){
                customizationFragment.onResume();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 456: {
                // SecurityFragment asks for the fingerprint through this activity.
                if (securityFragment != null) securityFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            case 457: {
                // An empty result array, as when the request is cancelled, counts as denied and
                // removes BLINK.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only a grant records the analytics event and sets BLINK.
                    sendEvent("button-click", "flashlight", "-");
                    MemoryStorage.getInstance(SettingsActivity.this).setBooleanProperty("BLINK", true);
                } else {
                    MemoryStorage.getInstance(SettingsActivity.this).removeProperty("BLINK");
                }
            }
        }
    }
}
