/*
 * Shows the current user's reply posts (tab "Post"), starting from a list and cursor handed to the
 * constructor, and loads more pages when the list is scrolled to its footer. Each page is appended
 * to mStatus, the list the adapter wraps, and the last item's addtime becomes the next cursor. The
 * handler then hides the loading row, refreshes the adapter and restores the scroll position saved
 * before the request. The ListView, and on every scroll the result of
 * UnifyLayout.AttachUtil.isAdapterViewAttach, are posted to the default EventBus for other
 * listeners.
 */
package com.sylenex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylenex.widget.pullrefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylenex.DetailActivity;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.MySelfInfoActivity;
import com.sylenex.R;
import com.sylenex.adapter.MyReplyInfoAdapter;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.util.Util;
import com.sylenex.widget.UnifyLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyListFragment extends Fragment implements MySelfInfoActivity.AdapterViewAttachListener {
    private static final String TAG = "MyReplyListFragment";
    private ArrayList<Status> statusArrayList = new ArrayList<Status>();
    private static View rootView;
    private View footView;
    private ListView listview;
    /**
     * Static cursor shared by all instances. The constructor overwrites it, and every non-empty
     * page replaces it with that page's last addtime.
     */
    private static String addtime = null;
    private MyReplyInfoAdapter mAdapter;
    /**
     * First visible position saved when a load starts, so the list can scroll back to it after the
     * refresh.
     */
    private int mPos = 0;
    /**
     * Once true, scrolling never starts another load. It is set by an empty initial list or an
     * empty page from the server.
     */
    private boolean isEmpty = false;

    private User mUser;

    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout no_data_ll;
    private ProgressBar loading_bar;
    /**
     * Backing list of the adapter. The two-argument constructor assigns the caller's list
     * directly, so pages appended here land in that same list.
     */
    private ArrayList<Status> mStatus;

    public MyReplyListFragment() {
        mStatus = new ArrayList<Status>();
    }

    /**
     * An empty initial list sets isEmpty, so such a fragment never requests more pages.
     */
    public MyReplyListFragment(ArrayList<Status> statusArrayList, String _addtime) {
        mStatus = statusArrayList;
        addtime = _addtime;

        if (mStatus.size() == 0) {
            isEmpty = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates a new view on every call. The list wiring is done later, in onViewCreated.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_list, null);
        footView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);


        listview = (ListView) rootView.findViewById(R.id.listview);
        return rootView;
    }

    /**
     * Posts nothing until onCreateView has run, because listview is null before then.
     */
    public void isAdapterViewAttach() {
        if (listview != null) {
            EventBus.getDefault().post(listview);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Adds the footer only once, since the footer count is checked first.
        if (listview.getFooterViewsCount() == 0) {
            listview.addFooterView(footView);
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Here rows map straight to mStatus indices. A tap on the footer row, at position
                // mStatus.size(), is ignored.
                if (position < mStatus.size()) {

                    Status status = mStatus.get(position);
                    String tid = status.getId();

                    Intent intent = new Intent();
                    intent.putExtra("tid", tid);
                    // An isweb value of 1 opens the web detail screen, and any other value opens
                    // the native one. Both get the thread id as "tid".
                    if (status.getIsWeb() == 1) {
                        intent.setClass(getActivity(), DetailWebViewActivity.class);
                    } else {

                        intent.setClass(getActivity(), DetailActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With count - 1, the load starts only once the last row, the footer, is visible
                // after scrolling stops.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= view.getCount() - 1) { // 滑动到最后一个Item
                    // The visible loading row acts as a busy flag, so idle events during a request
                    // start nothing. isEmpty blocks loads after the last page.
                    if (footView.findViewById(R.id.loading_ll).getVisibility() == View.GONE && !isEmpty) {
                        footView.findViewById(R.id.loading_ll).setVisibility(View.VISIBLE);
                        mPos = view.getFirstVisiblePosition();
                        getMyInfo();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                EventBus.getDefault().post(UnifyLayout.AttachUtil.isAdapterViewAttach(view));
            }
        });

        // The adapter wraps mStatus itself, so getMyInfo only has to append items and notify.
        mAdapter = new MyReplyInfoAdapter(getActivity(), mStatus);
        listview.setAdapter(mAdapter);
    }


    private void getMyInfo() {
        // Builds a new client for every page request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("uid", Util.getUid(getActivity()));
        params.put("tab", "Post");
        params.put("addtime", addtime);

        client.post("http://w.service.example/port.php/MemberCenter/getUserThreadMyPostList.html", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {

                    JSONObject response = new JSONObject(responseString);

                    if (Integer.parseInt(response.getString("Code")) == 100) {

                        // Unlike a flat array, Data here is an object holding the list under
                        // MyPostUserThreadList.
                        JSONObject dataJSONObject = response.getJSONObject("Data");

                        JSONArray userPost = dataJSONObject.getJSONArray("MyPostUserThreadList");

                        if (userPost.length() > 0) {

                            for (int i = 0; i < userPost.length(); i++) {

                                JSONObject dataListJSONObject = userPost.getJSONObject(i);

                                Status status = new Status();

                                status.setComments_count(dataListJSONObject.getInt("replies"));
                                status.setCreated_at(dataListJSONObject.getString("addtime"));
                                status.setReplyText(dataListJSONObject.getString("content"));
                                status.setPid(dataListJSONObject.getString("pid"));
                                User user = new User();

                                user.setScreen_name(dataListJSONObject.getString("unickname"));
                                user.setId(dataListJSONObject.getString("uid"));
                                // The avatar value is stored in the user's description field.
                                user.setDescription(dataListJSONObject.getString("avatar"));

                                status.setUser(user);

                                // The nested Thread object supplies the id used as "tid" on tap,
                                // the group fields, the text, isweb and the attachments.
                                JSONArray attachment = dataListJSONObject.getJSONObject("Thread").getJSONArray("Attachment");

                                status.setId(dataListJSONObject.getJSONObject("Thread").getString("id"));
                                status.setGid(dataListJSONObject.getJSONObject("Thread").getString("gid"));
                                status.setGtitle(dataListJSONObject.getJSONObject("Thread").getString("gtitle"));
                                status.setText(dataListJSONObject.getJSONObject("Thread").getString("content"));

                                status.setIsWeb(dataListJSONObject.getJSONObject("Thread").getInt("isweb"));

                                String[] bmiddle_pic = new String[attachment.length()];

                                for (int j = 0; j < attachment.length(); j++) {

                                    // Each attachment url gets the fixed imageView2 query from
                                    // this line appended, so the whole array holds thumbnail-sized
                                    // image requests.
                                    bmiddle_pic[j] = attachment.getJSONObject(j).getString("url") + "?imageView2/1/w/150/h/150";

                                }

                                status.setBmiddle_pic(bmiddle_pic);

                                mStatus.add(status);
                                // Only the last item's addtime becomes the cursor for the next
                                // request.
                                if (i == userPost.length() - 1) {

                                    addtime = dataListJSONObject.getString("addtime");

                                }
                            }

                        } else {

                            // An empty page marks the end, which stops every later
                            // scroll-triggered load.
                            isEmpty = true;
                        }

                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // Always sends message 0, even after a parse error or a non-100 Code, so the
                    // loading row is hidden and the scroll position restored.
                    handler.sendEmptyMessage(0);

                }

            }

            // Only the loading row is hidden. The cursor and isEmpty stay unchanged, so the next
            // scroll to the end retries the same page.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取数据失败,请检查当前网络", Toast.LENGTH_SHORT).show();
                }
                footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);

            }
        });

    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {

                footView.findViewById(R.id.loading_ll).setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                // Jumps back to the first visible position recorded when the load began, so the
                // list doesn't move after new rows are added.
                listview.setSelection(mPos);
            }


        }
    };

}
