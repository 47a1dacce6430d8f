/*
 * Builds the app's start screen. It applies the stored theme, then sets up a toolbar and a
 * ViewPager linked to a tab strip. SectionsPagerAdapter supplies three pages from its titles
 * array, which gives the page count, the tab labels and each fragment's argument. onCreate also
 * starts OnClearFromRecentService and calls Utility.Addmob. The options menu opens MoreAppActivity
 * from its More apps item.
 */
package com.elneVio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import commonfragment.ImageStatusFragment;
import commonfragment.TextStatusFragment;
import commonfragment.VideoStatusFragment;

import support.MYPlayerUtility;
import support.OnClearFromRecentService;

/**
 * Launcher: tabs for the video, text and DP-image sections, and a "More apps" menu item.
 */
public class MainActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    private int theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever settingTheme applies is already set when the
        // layout inflates.
        theme();
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        ViewPager viewPager = findViewById(R.id.viewpager);
        // Each section commits its inner list into a container of its own view, so all three
        // pages are kept alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // One tab is created per adapter page and labelled by getPageTitle, so the tabs read
        // Video, Text and DP Images in page order.
        tabLayout.setupWithViewPager(viewPager);

        startService(new Intent(this, OnClearFromRecentService.class));
        Utility.Addmob(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled here, since the video section's fragment marks every item as handled.
        if (item.getItemId() == R.id.menu_moreapp) {
            startActivity(new Intent(this, MoreAppActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both getCount and getPageTitle read this array, so getItem's switch must change along
         * with it. A fourth title with no case of its own would still get the image fragment at
         * position 3 through the default branch.
         */
        private final String[] titles = {"Video", "Text", "DP Images"};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return VideoStatusFragment.newInstance(titles[0]);
                case 1:
                    return TextStatusFragment.newInstance(titles[1]);
                default:
                    // Position 2 lands here, and so does any position past the explicit cases.
                    return ImageStatusFragment.newInstance(titles[2]);
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public void theme() {
        sharedPreferences = getSharedPreferences("VALUES", MODE_PRIVATE);
        // Read from key THEME in the private VALUES file; 3 is used when nothing has been stored.
        theme = sharedPreferences.getInt("THEME", 3);
        MYPlayerUtility.settingTheme(this, theme);
    }
}
