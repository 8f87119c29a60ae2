/*
 * Posts uid and site id to the group list endpoint using the async HTTP client, then builds the
 * recommend tabs from the reply. The tabs are the leading "全部" tab followed by the categories in
 * server order. They are cached and then passed to the screen, unless the screen is closing.
 */
package com.sylenex.activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.bean.entity.RecommendTab;
import com.sylenex.util.AppUtils;
import com.sylenex.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取今日推荐的分类标签：“全部”加上本城市圈子的各个分类（Group/getGroupList 的 GroupAll，不含“热门”），
 * 交给 RecommendNotifyActivity.refreshTitle（标签有变化时保存并重建标签页）。A failed request keeps
 * the tabs the screen already shows.
 */
public class TabLoadTask {

	private final RecommendNotifyActivity activity;

	public TabLoadTask(RecommendNotifyActivity activity) {
		this.activity = activity;
	}

	public void execute() {
		RequestParams params = new RequestParams();
		params.put("uid", AppUtils.getUid(activity));
		// Appending to an empty string sends the site id as text.
		params.put("siteid", AppUtils.getSiteId(activity) + "");
		new AsyncHttpClient().post(Constant.HTTP_CLIENT + "/port.php/Group/getGroupList", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							// The code is read as a string and parsed; any value other than 100
							// leaves the tabs unchanged, and a non-numeric code ends in the
							// NumberFormatException catch.
							if (Integer.parseInt(response.getString("Code")) != 100) {
								return;
							}
							JSONArray categories = response.getJSONObject("Data").getJSONArray("GroupAll");
							List<RecommendTab> tabs = new ArrayList<RecommendTab>();
							RecommendTab all = new RecommendTab();
							// The "全部" tab has a null id, unlike every category tab.
							all.setId(null);
							all.setName("全部");
							tabs.add(all);
							// For example, ids "0", "3" and "5" give 全部, then 3, then 5.
							for (int i = 0; i < categories.length(); i++) {
								JSONObject category = categories.getJSONObject(i);
								// "0" 是热门圈子，不是分类
								if ("0".equals(category.getString("id"))) {
									continue;
								}
								RecommendTab tab = new RecommendTab();
								tab.setId(category.getString("id"));
								tab.setName(category.getString("title"));
								tabs.add(tab);
							}
							// The screen may close while the request is in flight; nothing is
							// cached or rebuilt then.
							if (!activity.isFinishing()) {
								activity.cacheTitleInMemory(tabs, true);
								activity.refreshTitle(tabs);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// No retry is made.
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
					}
				});
	}
}
