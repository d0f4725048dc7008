/*
 * Builds the main screen as a two-page pager holding a recent-profiles fragment and a
 * popular-profiles fragment. Each fragment is created once here and given the activity, and the
 * page titles are taken by index from the tabs string array.
 */
package com.project.friendnow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Pages and titles pair by index, so the tabs array needs at least two entries or
        // getPageTitle throws.
        final Fragment[] fragments = {new RecentFragment(this), new PopularFragment(this)};
        final String[] titles = getResources().getStringArray(R.array.tabs);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
