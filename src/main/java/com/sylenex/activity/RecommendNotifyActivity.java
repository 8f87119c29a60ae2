/*
 * Shows today's recommendations as tabbed pages, with a ViewPager driven by a CategoryTabStrip.
 * Tabs first come from the cached preference, or from a single "全部" tab, and TabLoadTask is then
 * started. refreshTitle replaces the tabs and the cache only when their JSON changes. Fragments
 * request pages through doGetRecommListByType, which keeps per-position fid and timestamp state in
 * the maps. Each reply is passed back to the fragment that asked for it.
 */
package com.sylenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.common.lib.util.Logger;
import com.common.lib.util.NetworkUtils;
import com.common.lib.util.StringUtils;
import com.sylenex.R;
import com.sylenex.adapter.TabPagerAdapter;
import com.sylenex.bean.entity.RecommendItem;
import com.sylenex.bean.entity.RecommendTab;
import com.sylenex.fragment.RecommendListFragment;
import com.sylenex.util.AppUtils;
import com.sylenex.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
获取 今日推荐 信息及交互，包含标题及各标签子页面
 */
public class RecommendNotifyActivity extends BaseActivity3 {

    public List<RecommendTab> recommendList;

	private CategoryTabStrip tabStrip;
	private ViewPager viewPager;
	private TabPagerAdapter tabAdapter;
	private String tabJson;
    private String TAG = "RecommendNotifyActivity";
    String personId;
    /**
     * Sent as pagesize on every list request.
     */
    public int pageSize = 20;
    /**
     * Per-tab state keyed by tab position: listsByTab is cleared on refresh, timestampByTab is the
     * cursor that is sent, and lastTimestampByTab is the cursor last requested, used to skip
     * duplicate loads.
     */
    public Map<Integer, List<RecommendItem>> listsByTab = new HashMap<Integer, List<RecommendItem>>();
    public Map<Integer, String> timestampByTab = new HashMap<Integer, String>();
    public Map<Integer, String> lastTimestampByTab = new HashMap<Integer, String>();
    public Map<Integer, String> fidByPosition = new HashMap<Integer, String>(); // 记录每个位置的fid
    public Map<Integer, Boolean> loadingByPosition = new HashMap<Integer, Boolean>();
   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_notify);

        // The cached tabs are installed before TabLoadTask starts, so pages appear before any
        // reply arrives.
        personId = getIntent().getStringExtra("personId");
        initTitleView(this, R.mipmap.title_back, "今日推荐");
        setupTitleBar(this);
        initTabs();
        TabLoadTask task = new TabLoadTask(this);
        task.execute();
    }

    private void initTabs() {
        tabStrip = (CategoryTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.setOffscreenPageLimit(1);

        tabJson = spUtil.getStrPreferenceByParamName("recommendNotifyTablist");
        List<RecommendTab> tabList;
        // An empty preference and a parse exception both fall back to one "全部" tab with a null id.
        if (StringUtils.isEmpty(tabJson)) {
            // 默认“全部”
            tabList = new ArrayList<RecommendTab>();
            RecommendTab ct = new RecommendTab();
            ct.setId(null);
            ct.setName("全部");
            tabList.add(ct);
            cacheTitleInMemory(tabList, true);
        } else
            try {
                tabList = JSON.parseArray(tabJson, RecommendTab.class);
                if (tabList != null && !tabList.isEmpty())
                    cacheTitleInMemory(tabList, true);
            } catch (Exception e) {
                Logger.e(TAG, "e = " + e.toString());
                // 默认“全部”
                tabList = new ArrayList<RecommendTab>();
                RecommendTab ct = new RecommendTab();
                ct.setId(null);
                ct.setName("全部");
                tabList.add(ct);
                cacheTitleInMemory(tabList, true);
            }
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabList);
        viewPager.setAdapter(tabAdapter);

        tabStrip.setViewPager(viewPager);
    }

    /**
     * The new list is serialized and compared with the cached JSON. An identical list does
     * nothing; a changed one is saved and gets a new adapter bound to the pager and strip.
     * fidByPosition is not rebuilt here.
     */
    public void refreshTitle(List<RecommendTab> tabList) {
        if (tabList == null || tabList.isEmpty())
            return;
        String tempTitleJson = null;
        try {
            tempTitleJson = JSON.toJSONString(tabList);
        } catch (Exception e) {
            Logger.e(TAG, "E = " + e.toString());
        }
        if (StringUtils.isEmpty(tempTitleJson))
            return;
        if (!tempTitleJson.equals(tabJson)) {
            spUtil.setStrPreference("recommendNotifyTablist", tempTitleJson);
            tabJson = tempTitleJson;
            tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabList);
            viewPager.setAdapter(tabAdapter);
            tabStrip.setViewPager(viewPager);
        }
    }

    /**
     * A refresh clears the tab's state and sends a null timestamp. Otherwise, for example with
     * timestamp "t1" and last "t1", the call returns without a request. The cursor is recorded as
     * requested only when a network is available, so an offline attempt does not block a later
     * retry.
     */
    public void doGetRecommListByType(int index, boolean showLoadMsgDialog, boolean isRefresh,
                                     Fragment fragment) {
		Logger.e(TAG, "doGetRecommListByType 请求的位置 position = " + index
				+ " ,isShowLoading = " + showLoadMsgDialog);
        Map<String, String> params = new HashMap<String, String>();
        params.put("siteid", AppUtils.getSiteId(this) + "");
        params.put("fid", fidByPosition.get(index));
        if (isRefresh) { // 刷新，则重设时间戳及数据
            timestampByTab.put(index, null);
            lastTimestampByTab.put(index, null);
            listsByTab.put(index, null);
        } else { // 不是重新加载
            // 判断时间戳是否相同,如果相同不加载
            if (timestampByTab.containsKey(index) && lastTimestampByTab.containsKey(index)
                    && !StringUtils.isEmpty(timestampByTab.get(index))
                    && timestampByTab.get(index).equals(lastTimestampByTab.get(index)))
                return;
            if (NetworkUtils.isNetworkAvailable(this)) // 如果有网络
                lastTimestampByTab.put(index, timestampByTab.get(index));
        }
		params.put("timestamp", timestampByTab.get(index));
		params.put("pagesize", pageSize + "");
        getDataFromServer(2036, params, showLoadMsgDialog, isRefresh,
                fragment);
	}

    @Override
	public void onDataAcquiredSuccess(int actId, int recode, String msg,
			String data, boolean isRefresh, Fragment fragment) {
		if (fragment == null)
			return;
		((RecommendListFragment) fragment).onDataAcquiredSuccess(actId, recode,
				msg, data, isRefresh);
    }

    /**
     * With deleteThisCategory, position 0 always gets a null fid. Null items keep their old entry,
     * and positions beyond the new size are not removed.
     */
    public void cacheTitleInMemory(List<RecommendTab> tabList, boolean deleteThisCategory) {
        recommendList = tabList;

        for (int i = 0; i < tabList.size(); i++) {
            if (i == 0 && deleteThisCategory)
                fidByPosition.put(i, null);
            else {
                RecommendTab item = tabList.get(i);
                if (item != null)
                    fidByPosition.put(i, item.getId());
            }
        }
    }

    /**
     * Type "4" opens the web detail and type "1" the native detail. Other types, or an empty tid,
     * do nothing.
     */
    public void clickThemeItem(String tid, String type) {
        if (StringUtils.isEmpty(tid))
            return;
        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        if ("4".equals(type)) {
            intent.setClass(this, ThemeDetailWebActivity.class);
            startActivity(intent);
        } else if ("1".equals(type)) {
            intent.setClass(this, ThemeDetailActivity.class);
            startActivity(intent);
        }
    }
}
