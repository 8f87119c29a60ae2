/*
 * Shows a pull-to-refresh, paged list of users that the server returns for the current uid under
 * the tab "FollowMy". newInstance always hands out one shared fragment, and the inflated view, the
 * paging cursor addtime and the first-page flag are static, so they outlive view recreation until
 * removeRootView clears them. initData posts the cursor, and on success fills statusArrayList,
 * then records the last item's addtime as the next cursor. It then sends a message to handler,
 * which either installs a new adapter for a first page or notifies the existing one, and then ends
 * the refresh animation. Loads are started by first creation, pull-down (which restarts from the
 * first page), pull-up, and an idle scroll near the end.
 */
package com.sylenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshBase;
import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.MyInfoActivity;
import com.sylenex.R;
import com.sylenex.adapter.MyFriendsAdapter;
import com.sylenex.bean.User;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListenerListFragment extends Fragment {

    private static final String TAG = "MyAttentionListFragment";

    /**
     * Single instance kept statically, so every caller of newInstance gets the same fragment
     * object.
     */
    private static MyListenerListFragment listViewFragment;

    private PullToRefreshListView pullToRefreshListView;

    private ArrayList<User> statusArrayList;

    /**
     * Static, so the inflated hierarchy and the listeners set on it are reused by every later
     * onCreateView call, even on a new fragment object, until removeRootView sets it back to null.
     */
    private static View rootView;

    private AsyncHttpClient client;

    private View footView;

    /**
     * Paging cursor: the addtime of the last user received, sent with the next request. Null means
     * start from the first page. If a page ends with an item whose addtime is "X", the next
     * request sends addtime=X.
     */
    private static String addtime = null;

    /**
     * While true, a successful response clears the list before appending, and the handler builds a
     * fresh adapter instead of notifying. It turns false once that adapter is installed.
     */
    private static boolean isFristPage = true;

    private MyFriendsAdapter myFriendsAdapter;

    private LinearLayout no_data_ll;

    private ProgressBar loading_bar;

    public static MyListenerListFragment newInstance() {

        if (listViewFragment == null) {
            listViewFragment = new MyListenerListFragment();
        }

        return listViewFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views, listeners and the first request are set up only when no cached view exists. Later
        // calls just detach and return the cached view.
        if (rootView == null) {

            statusArrayList = new ArrayList<User>();

            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_square, null);
            footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
            no_data_ll = (LinearLayout) rootView.findViewById(R.id.no_data_ll);

            pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_listview);

            // Adds the footer only once, since the footer count is checked first.
            if (pullToRefreshListView.getRefreshableView().getFooterViewsCount() == 0) {
                pullToRefreshListView.getRefreshableView().addFooterView(footView);
            }

            pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // getCount includes the footer row, so with a count of 22 the load
                            // starts once position 20 or later is visible after scrolling stops.
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                                    && view.getLastVisiblePosition() >= view.getCount() - 2) { // 滑动到最后一个Item
                                // The visible loading row doubles as an in-flight flag. Repeated
                                // idle events while a request runs see it visible and start
                                // nothing.
                                if (footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE) {
                                    footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);

                                    initData();
                                }
                            }

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {

                        }
                    });

            loading_bar = (ProgressBar) rootView.findViewById(R.id.loading_bar);

            pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows are offset by one, so row 1 maps to statusArrayList.get(0). The bound
                    // excludes the footer row at size + 1. The user's own entry and entries
                    // without an id do not open a profile.
                    if (position < statusArrayList.size() + 1
                            && !statusArrayList.get(position - 1).getId().equals(Util.getUid(getActivity())) && !Util.isNull(statusArrayList.get(position - 1).getId())) {

                        Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                        intent.putExtra("uid", statusArrayList.get(position - 1).getId());
                        getActivity().startActivity(intent);
                    }
                }
            });
            pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    // Clearing the cursor and setting the flag makes the next response replace the
                    // list and rebuild the adapter, instead of appending.
                    addtime = null;

                    isFristPage = true;

                    initData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // The cursor is left as is, so this request continues after the last loaded
                    // user. Only the "no more" label is hidden first.
                    footView.findViewById(R.id.no_more_tv).setVisibility(View.GONE);
                    initData();

                }
            });

            // One client per fragment object, reused by every initData call.
            if (client == null) {

                client = new AsyncHttpClient();
            }

            initData();

        }

        // The reused view may still sit in the container it was attached to before. Detaching it
        // first prevents the framework from throwing when it adds the view to the new container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    /**
     * Resets all static state, so the next onCreateView inflates a new view and loads from the
     * first page.
     */
    public static void removeRootView() {
        rootView = null;
        addtime = null;
        isFristPage = true;
    }

    /**
     * Sends uid, tab and the current cursor. The UI changes from the response go through handler,
     * which keeps adapter setup and refresh-complete handling in one place.
     */
    private void initData() {
        RequestParams params = new RequestParams();
        params.put("tab", "FollowMy");
        params.put("uid", Util.getUid(getActivity()));
        params.put("addtime", addtime);

        client.post("http://w.service.example/port.php/MemberCenter/getMyFollowMyList", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject response = new JSONObject(responseString);

                    // Only a Code of 100 updates the list. Any other code, or a parse error,
                    // leaves the data untouched but still reaches the finally block.
                    if (Integer.parseInt(response.getString("Code")) == 100) {

                        JSONArray dataArray = response.getJSONArray("Data");

                        // A first page replaces the old data instead of appending to it.
                        if (isFristPage) {

                            statusArrayList.clear();

                        }

                        if (dataArray.length() > 0) {
                            no_data_ll.setVisibility(View.GONE);

                            for (int i = 0; i < dataArray.length(); i++) {
                                User user = new User();
                                JSONObject jsonObject = dataArray.getJSONObject(i);

                                user.setScreen_name(jsonObject.getString("nickname"));

                                user.setId(jsonObject.getString("uid"));

                                user.setProfile_image_url(jsonObject.getString("avatar"));

                                user.setSex(jsonObject.getInt("sex"));
                                // Province and city are joined with one space, e.g. "A" and "B"
                                // give "A B".
                                user.setLocation(jsonObject.getString("province") + " " + jsonObject.getString("city"));
                                user.setLast_login_time(jsonObject.getString("lastlogintime"));

                                statusArrayList.add(user);
                                // Only the last item's addtime is kept, because it becomes the
                                // cursor for the next page.
                                if (i == dataArray.length() - 1) {

                                    addtime = jsonObject.getString("addtime");

                                }
                            }


                        } else if (isFristPage) {
                            // An empty first page shows the no-data panel. An empty later page
                            // leaves the list and panel as they are.
                            no_data_ll.setVisibility(View.VISIBLE);

                        }

                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs even after a JSON or number error, so the spinner
                    // always hides and the handler always gets a message. For a first page,
                    // message 0 installs an adapter even over an empty list.
                    loading_bar.setVisibility(View.GONE);
                    if (isFristPage) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(2);
                    }

                }

            }

            // Sends message 2 here, so isFristPage is not cleared. If the first load fails, the
            // next attempt is still treated as a first page.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                loading_bar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
                }
                footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
                handler.sendEmptyMessage(2);

            }
        });

    }

    /**
     * Uses the looper of the thread that builds the fragment. Message 0 installs the adapter for a
     * first page, and message 2 refreshes appended data and hides the loading row.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                myFriendsAdapter = new MyFriendsAdapter(getActivity(), statusArrayList);
                pullToRefreshListView.setAdapter(myFriendsAdapter);
                // From here on, successful responses append to the list and use message 2.
                isFristPage = false;
            } else if (msg.what == 2) {

                // the adapter is not set yet if the first load failed
                if (myFriendsAdapter != null) {
                    myFriendsAdapter.notifyDataSetChanged();
                }
                footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);

            }
            // Ends the pull animation after either message, because both pull directions go
            // through here.
            if (pullToRefreshListView.isRefreshing()) {
                pullToRefreshListView.onRefreshComplete();
            }
        }
    };

}
