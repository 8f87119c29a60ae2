/*
 * Shows three tabbed lists ("全部", "最新", "精华") in a pager for one item whose id comes from the
 * launching intent, with a back control and a send button. The inner adapter stores each fragment
 * it hands to the pager in an activity field. The indicator's reselect listener and onDestroy then
 * reach the fragments through those fields. The send button opens PublishActivity with the item id
 * and a title that only setCtitle supplies. Umeng analytics is told when the screen resumes and
 * pauses.
 */
package com.sylenex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sylenex.fragment.AllFragment;
import com.sylenex.fragment.EliteFragment;
import com.sylenex.fragment.NewestFragment;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class GroupActivity extends FragmentActivity implements View.OnClickListener {

    private static final String tag = "GroupActivity";
    /**
     * Array order fixes the pager positions: 0 is all, 1 is newest, 2 is elite, matching the
     * branches in getItem, instantiateItem and the reselect switch.
     */
    private static final String[] CONTENT = new String[]{"全部", "最新", "精华"};
    private TabPageIndicator indicator;
    private AllFragment allFragment;
    private NewestFragment newestFragment;
    private EliteFragment eliteFragment;

    /**
     * Static, so it is shared by every GroupActivity instance, and each onCreate overwrites it
     * with the latest intent's value.
     */
    public static String cId;//参数1
    /**
     * Stays null until setCtitle runs, and is then sent to PublishActivity as "title".
     */
    private String cTitle;//参数2
    private LinearLayout back_ll;
    private ImageButton mSendRight = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        Intent intent = getIntent();
        // getStringExtra returns null when the launching intent has no "cId" extra.
        cId = intent.getStringExtra("cId");
        back_ll = (LinearLayout) findViewById(R.id.back_ll);
        back_ll.setOnClickListener(this);

        mSendRight = (ImageButton) findViewById(R.id.send_right);
        mSendRight.setOnClickListener(this);
        // VPIA-实例化适配器
        GoogleMusicAdapter adapter = new GoogleMusicAdapter(
                getSupportFragmentManager());
        // V-实例化ViewPager
        ViewPager pager = (ViewPager) findViewById(R.id.vp_list);
        // The adapter must be set before indicator.setViewPager, which reads the page count and
        // titles from the pager's adapter.
        pager.setAdapter(adapter);
        // VPIA-实例化指示器
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The fragment fields are assigned in instantiateItem, so reselecting a tab assumes the
        // pager already instantiated that position.
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                switch (position) {
                    case 0:
                        allFragment.onTabReClick();
                        break;
                    case 1:
                        newestFragment.onTabReClick();
                        break;
                    case 2:
                        eliteFragment.onTabReClick();
                        break;
                }
            }
        });
        // Builds one tab per adapter page and keeps the tabs and pager selection in sync.
        indicator.setViewPager(pager);
    }

    //友盟
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so Umeng can measure how long this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only sets cTitle; the value is read when the send button is tapped.
     */
    public void setCtitle(String _cTitle) {
        cTitle = _cTitle;
    }

    @Override
    protected void onDestroy() {
        // Each fragment exists only if the adapter instantiated it, hence the null checks; views are
        // released before super.onDestroy.
        if (newestFragment != null) newestFragment.removeRootView();
        if (eliteFragment != null) eliteFragment.removeRootView();
        if (allFragment != null) allFragment.removeRootView();
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter keeps its fragments in the FragmentManager. It detaches pages rather
     * than destroying them, so the fields below stay pointed at live instances.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 2, and any other index, falls through to the elite branch.
            Fragment fragment;
            if (position == 0) {
                allFragment = AllFragment.newInstance();
                fragment = allFragment;
            } else if (position == 1) {
                newestFragment = NewestFragment.newInstance();
                fragment = newestFragment;
            } else {
                eliteFragment = EliteFragment.newInstance();
                fragment = eliteFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super returns a fragment the FragmentManager already holds if one exists, and calls
            // getItem only otherwise. Reassigning the fields here keeps them correct after the
            // activity is recreated, when getItem is skipped.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                allFragment = (AllFragment) item;
            } else if (position == 1) {
                newestFragment = (NewestFragment) item;
            } else {
                eliteFragment = (EliteFragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Delegates unchanged, so the base class detaches the fragment and the matching field
            // is left as is.
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any index inside the array, so position 1 gives "最新". toUpperCase
            // leaves these Chinese titles unchanged.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // Three pages, one per title.
            return CONTENT.length;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;

            case R.id.send_right:
                // The bundle carries the static cId and the possibly null cTitle under the keys
                // "id" and "title".
                Bundle bundle = new Bundle();
                bundle.putString("id", cId);
                bundle.putString("title", cTitle);

                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(GroupActivity.this, PublishActivity.class);
                startActivity(intent);
                break;
            default:
                break;


        }
    }
}
