/*
 * Shows two fixed pages in a swipeable pager with a tab strip above it. Position 0 is the follow
 * list and any other position is the listener list, and CONTENT supplies both the tab titles and
 * the page count. On destroy, the static root views the two fragments hold are released before the
 * framework teardown, so the next visit builds them fresh.
 */
package com.sylenex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylenex.fragment.MyAttentionListFragment;
import com.sylenex.fragment.MyListenerListFragment;
import com.viewpagerindicator.TabPageIndicator;

/**
 * 听友: two tabs in CONTENT order, position 0 the users I follow, 1 my listeners.
 */
public class MyFriendsActivity extends FragmentActivity implements View.OnClickListener {

    private static final String[] CONTENT = new String[]{"关注", "听众"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        findViewById(R.id.back_ll).setOnClickListener(this);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_list);
        pager.setAdapter(new FriendsAdapter(getSupportFragmentManager()));
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The adapter is set before the indicator is bound, because the indicator builds its tabs
        // from the pager's adapter.
        indicator.setViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        // Both lists keep their views in statics; the next visit loads them again.
        MyAttentionListFragment.removeRootView();
        MyListenerListFragment.removeRootView();
        super.onDestroy();
    }

    class FriendsAdapter extends FragmentPagerAdapter {
        public FriendsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return MyAttentionListFragment.newInstance();
            }
            return MyListenerListFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT, even for a position beyond the two pages.
            return CONTENT[position % CONTENT.length];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled; any other view id is ignored.
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            default:
                break;
        }
    }
}
