package com.elletor.donottouch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elletor.donottouch.views.fragments.CustomizationFragment;
import com.elletor.donottouch.views.fragments.SecurityFragment;

public class SettingsActivity extends BaseActivity {

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setBackgroundColor(Color.parseColor("#FF1DB26E"));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FFffff"));
        tabLayout.setSelectedTabIndicatorHeight((int) (4 * getResources().getDisplayMetrics().density));
        tabLayout.a(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));

        // Tab titles
        tabLayout.a(tabLayout.a().a("SECURITY"));
        tabLayout.a(tabLayout.a().a("CUSTOMIZATION"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // viewpager
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final TabsPagerAdapter adapter = new TabsPagerAdapter(e());
        pager.setAdapter(adapter);

        pager.a(new TabLayout.f(tabLayout));

        // Tab listener
        tabLayout.setOnTabSelectedListener(new TabLayout.b() {
            @Override
            public void a(TabLayout.e tab) {
                pager.setCurrentItem(tab.c());
            }

            @Override
            public void b(TabLayout.e tab) {

            }

            @Override
            public void c(TabLayout.e tab) {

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

    public class TabsPagerAdapter extends v {
        int pageCount = 2;

        public TabsPagerAdapter(q fm) {
            super(fm);
        }

        @Override
        public l a(int position) {
            l fragment = null;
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
        public int b() {
           return pageCount;
        }
    }
}
