/*
 * Turns three post lists, a circle list and a pinned-post list into rows for one scrolling list
 * screen. Row 0 is a header with a paged grid of circles (eight per page) above the pinned posts,
 * row 1 is a three-tab selector, and every later row shows one post. Which post list feeds the
 * rows is read from the fragment's getCurrentModel on every getCount and getView call (1, 2,
 * anything else). So a tab click, which only calls setCurrentModel on the fragment, changes which
 * list later calls draw from. The constructor adds a synthetic circle with id "0" whose grid cell
 * opens AllCircleActivity instead of a group.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.AllCircleActivity;
import com.sylenex.DetailActivity;
import com.sylenex.DetailWebViewActivity;
import com.sylenex.GroupActivity;
import com.sylenex.MyInfoActivity;
import com.sylenex.MySelfInfoActivity;
import com.sylenex.R;
import com.sylenex.bean.Circle;
import com.sylenex.bean.Status;
import com.sylenex.bean.Stick;
import com.sylenex.fragment.MyAttentionFragment;
import com.sylenex.util.Util;
import com.sylenex.widget.NoScrollListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注 适配器
 */

public class MyAttentionAdapter extends BaseAdapter {
    private String tag = "MyAttentionAdapter";

    /**
     * Used both for inflating and for starting activities; the constructor also casts it to
     * Activity to read the window width, so it must be an Activity.
     */
    private Context context;

    private ArrayList<Status> newestArrayList;
    private ArrayList<Status> recommendArrayList;
    private ArrayList<Status> eliteArrayList;
    /**
     * Holds the current tab mode that getCount, getView and the tab clicks read and write.
     */
    private MyAttentionFragment myAttentionFragment;// 当前的fragment
    private ArrayList<Stick> stickArrayList;
    private ArrayList<Circle> circleArrayList;

    /**
     * Screen width in pixels, read once at construction; setParams uses it to size the post
     * thumbnails.
     */
    private int width;

    /**
     * Three image-loading configurations that differ only in placeholder drawable: loading icon
     * for post and level images, circle default for circle icons, default male for avatars.
     */
    private DisplayImageOptions options, circleoptions, avataroptions;
    int mposition = 0;
    int count;

    /**
     * Stores the lists by reference and inserts the synthetic "全部圈子" circle. The insert goes into
     * the caller's own list, so that list gains the extra entry.
     */
    public MyAttentionAdapter(Context _context, ArrayList<Status> _newestArrayList,
            ArrayList<Status> _recommendArrayList, ArrayList<Status> _eliteArrayList,
            ArrayList<Circle> _circleArrayList, ArrayList<Stick> _stickArrayList, MyAttentionFragment _myAttentionFragment) {
        super();
        this.context = _context;
        newestArrayList = _newestArrayList;
        recommendArrayList = _recommendArrayList;
        eliteArrayList = _eliteArrayList;
        myAttentionFragment = _myAttentionFragment;

        Circle circle = new Circle();
        circle.setId("0");
        circle.setTitle("全部圈子");

        // A null list becomes a one-entry list holding only the synthetic circle, so the header
        // still shows one page with one cell.
        if (_circleArrayList == null) {
            _circleArrayList = new ArrayList<Circle>();
            _circleArrayList.add(circle);
        } else {
            // With eight or more circles the synthetic entry goes in at index 7, the last cell of
            // the first eight-cell page. For example, with 10 circles the old entries 7..9 move to
            // 8..10 and the size becomes 11. With seven or fewer it is simply appended, which also
            // lands on page one.
            if (_circleArrayList.size() <= 7) {
                _circleArrayList.add(circle);
            } else {
                _circleArrayList.add(7, circle);
            }
        }

        stickArrayList = _stickArrayList;
        circleArrayList = _circleArrayList;

        width = Util.getWindowWidth((Activity) _context);

        count = circleArrayList.size() + 1;

        // RGB_565 uses two bytes per pixel instead of four, and memory plus disk caching keeps
        // scrolled-back rows from downloading again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading1)
                .showImageForEmptyUri(R.drawable.icon_loading1).showImageOnFail(R.drawable.icon_loading1)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        circleoptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.circle_defalut)
                .showImageForEmptyUri(R.drawable.circle_defalut).showImageOnFail(R.drawable.circle_defalut)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        avataroptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_male)
                .showImageForEmptyUri(R.drawable.ic_default_male).showImageOnFail(R.drawable.ic_default_male)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Two extra rows precede the posts: the header at 0 and the tab selector at 1. For example,
     * mode 1 with 5 newest posts gives 7 rows. Any mode other than 1 or 2 counts the elite list.
     */
    @Override
    public int getCount() {
        return myAttentionFragment.getCurrentModel() == 1 ? newestArrayList.size() + 2 : myAttentionFragment
                .getCurrentModel() == 2 ? recommendArrayList.size() + 2 : eliteArrayList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the row by position rather than by data: 0 is the header, 1 is the selector, and any
     * later position maps to index position - 2 of the list for the current mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is built only when there is no recycled view. A recycled header view is
        // returned as it is, so its pages and pinned list keep the data they had when first built.
        // getItemViewType gives position 0 its own type, so only a header view can be passed back
        // here.
        if (position == 0) {
            List<RelativeLayout> lists = new ArrayList<RelativeLayout>();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_attention_top, null);

                ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.pager);
                NoScrollListView noScrollListView = (NoScrollListView) convertView
                        .findViewById(R.id.top_noscrolllistview);
                CirclePageIndicator pageIndicator = (CirclePageIndicator) convertView.findViewById(R.id.indicator);
                View divider_bottom = (View) convertView.findViewById(R.id.divider_bottom);

                // The bottom divider is only made visible when there is at least one pinned post;
                // otherwise it keeps whatever visibility the layout gives it.
                if (stickArrayList.size() > 0) {
                    divider_bottom.setVisibility(View.VISIBLE);
                }

                // 每页显示8个圈子
                for (int i = 0; i < (circleArrayList.size() - 1) / 8 + 1; i++) {

                    // Pages are counted as (size - 1) / 8 + 1. With 11 circles that is 10 / 8 + 1
                    // = 2 pages: page 0 takes subList(0, 8) and page 1 has number = 3 left, so it
                    // takes subList(8, 11). The constructor guarantees size is at least 1, so at
                    // least one page is built.
                    final List<Circle> list;
                    int number = circleArrayList.size() - (i * 8);

                    if (number >= 8) {
                        // subList returns a view backed by circleArrayList, not a copy, so each
                        // page's grid and click handler read the shared list through it.
                        list = circleArrayList.subList(i * 8, i * 8 + 8);
                    } else {
                        list = circleArrayList.subList(i * 8, i * 8 + number);
                    }

                    RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                            R.layout.my_attention_top_gridview, null);

                    GridView gridView = (GridView) relativeLayout.findViewById(R.id.pictrue_bar_gridview);

                    gridView.setAdapter(new GridAdapter(list));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The position here is within this page's list, not the whole circle
                            // list. The synthetic id "0" opens the all-circles screen; any other
                            // id opens that group with its id and title as extras.
                            Circle _Circle = list.get(position);

                            if (_Circle.getId().equals("0")) {
                                Intent intent = new Intent(context, AllCircleActivity.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, GroupActivity.class);
                                intent.putExtra("cId", _Circle.getId());
                                intent.putExtra("cTitle", _Circle.getTitle());
                                context.startActivity(intent);
                            }

                        }
                    });

                    lists.add(relativeLayout);
                }

                viewPager.setAdapter(new ViewPagerAdapter(lists));
                pageIndicator.setViewPager(viewPager);

                noScrollListView.setAdapter(new MyAttentionStickAdapter(context, stickArrayList));
                noScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Posts the pinned post's pid, turned into a string, as "tid". An isWeb
                        // value of exactly 1 picks the web-view detail screen, and any other value
                        // picks the native detail screen.
                        Stick stick = stickArrayList.get(position);
                        String tid = stick.getPid() + "";
                        Intent intent = new Intent();
                        intent.putExtra("tid", tid);
                        if (stick.getIsWeb() == 1) {
                            intent.setClass(context, DetailWebViewActivity.class);
                        } else {
                            intent.setClass(context, DetailActivity.class);
                        }
                        context.startActivity(intent);
                    }
                });

                return convertView;
            }
        } else if (position == 1) {
            // The selector row is re-bound on every call, recycled or not, so its highlight always
            // matches the mode at the time of drawing.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_attention_seletor, null);
            }

            LinearLayout newest_ll = (LinearLayout) convertView.findViewById(R.id.newest_ll);
            LinearLayout recommend_ll = (LinearLayout) convertView.findViewById(R.id.recommend_ll);
            LinearLayout elite_ll = (LinearLayout) convertView.findViewById(R.id.elite_ll);
            TextView newest_tv = (TextView) convertView.findViewById(R.id.newest_tv);
            TextView elite_tv = (TextView) convertView.findViewById(R.id.elite_tv);
            TextView recommend_tv = (TextView) convertView.findViewById(R.id.recommend_tv);
            View newest_line = (View) convertView.findViewById(R.id.newest_line);
            View elite_line = (View) convertView.findViewById(R.id.elite_line);
            View recommend_line = (View) convertView.findViewById(R.id.recommend_line);

            // Each tab only calls setCurrentModel when the mode actually changes; clicking the
            // active tab does nothing. The adapter does not refresh itself here, and the new mode
            // takes effect on the next getCount or getView.
            newest_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (myAttentionFragment.getCurrentModel() != 1) {
                        myAttentionFragment.setCurrentModel(1);
                    }
                }
            });

            recommend_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myAttentionFragment.getCurrentModel() != 2) {
                        myAttentionFragment.setCurrentModel(2);
                    }
                }
            });

            elite_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (myAttentionFragment.getCurrentModel() != 3) {
                        myAttentionFragment.setCurrentModel(3);
                    }
                }
            });

            // Each of the three tabs is styled separately. Exactly one matches the mode and gets
            // the title color, the selected icon and a visible underline; the others get grey
            // text, the plain icon and a gone underline. A mode outside 1..3 leaves all three
            // unselected.
            Drawable temp;
            if (myAttentionFragment.getCurrentModel() == 1) {
                newest_tv.setTextColor(context.getResources().getColor(R.color.title_color));
                temp = context.getResources().getDrawable(R.drawable.my_attention_newest_select);
                // setCompoundDrawables draws using the drawable's existing bounds, so they must be
                // set first or the icon takes no space.
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                newest_tv.setCompoundDrawables(temp, null, null, null);
                newest_line.setVisibility(View.VISIBLE);
            } else {
                newest_tv.setTextColor(context.getResources().getColor(R.color.color_878787));
                temp = context.getResources().getDrawable(R.drawable.my_attention_newest);
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                newest_tv.setCompoundDrawables(temp, null, null, null);
                newest_line.setVisibility(View.GONE);
            }

            if (myAttentionFragment.getCurrentModel() == 2) {
                recommend_tv.setTextColor(context.getResources().getColor(R.color.title_color));
                temp = context.getResources().getDrawable(R.drawable.my_attention_recommend_select);
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                recommend_tv.setCompoundDrawables(temp, null, null, null);
                recommend_line.setVisibility(View.VISIBLE);
            } else {
                recommend_tv.setTextColor(context.getResources().getColor(R.color.color_878787));
                temp = context.getResources().getDrawable(R.drawable.my_attention_recommend);
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                recommend_tv.setCompoundDrawables(temp, null, null, null);
                recommend_line.setVisibility(View.GONE);
            }

            if (myAttentionFragment.getCurrentModel() == 3) {
                elite_tv.setTextColor(context.getResources().getColor(R.color.title_color));
                temp = context.getResources().getDrawable(R.drawable.my_attention_elite_select);
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                elite_tv.setCompoundDrawables(temp, null, null, null);
                elite_line.setVisibility(View.VISIBLE);
            } else {
                elite_tv.setTextColor(context.getResources().getColor(R.color.color_878787));
                temp = context.getResources().getDrawable(R.drawable.my_attention_elite);
                temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
                elite_tv.setCompoundDrawables(temp, null, null, null);
                elite_line.setVisibility(View.GONE);
            }
        } else {

            // Mode 1 reads newest, mode 2 recommended, and any other value reads elite, the same
            // choice getCount makes, so position - 2 stays within range of whichever list was
            // counted.
            Status status;
            if (myAttentionFragment.getCurrentModel() == 1) {
                status = newestArrayList.get(position - 2);
            } else if (myAttentionFragment.getCurrentModel() == 2) {
                status = recommendArrayList.get(position - 2);
            } else {
                status = eliteArrayList.get(position - 2);
            }

            // Post rows reuse a ViewHolder stored in the view's tag, so each field is reset below
            // before being filled; otherwise a recycled row would keep the previous post's text,
            // tag and images.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.my_attention_item, null);

                holder.userName = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.title);
                holder.level_iv = (ImageView) convertView.findViewById(R.id.level_iv);
                holder.reply_num = (TextView) convertView.findViewById(R.id.reply_num);
                holder.user_avatar = (ImageView) convertView.findViewById(R.id.iv_poster);
                holder.last_update_time = (TextView) convertView.findViewById(R.id.postdate);
                holder.gTitle = (TextView) convertView.findViewById(R.id.gtitle);
                holder.tag = (TextView) convertView.findViewById(R.id.tag);
                holder.like_num = (TextView) convertView.findViewById(R.id.like_num);

                holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
                holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
                holder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text is built by appending, so it is cleared first to drop the previous post's
            // content on a recycled row.
            holder.content.setText("");

            holder.tag.setVisibility(View.GONE);
            // getTags must not be null, since length() is called on it directly; an empty string
            // leaves the tag hidden.
            if (status.getTags().length() != 0) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(status.getTags());
            }

            // A non-zero CType puts the post_fine image in front of the text. The four characters
            // of "icon" are all covered by one ImageSpan over indices 0 to 4, so the image shows
            // in place of the word, followed by a space and then the post text.
            if (status.getCType() != 0) {
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.post_fine);
                ImageSpan imgSpan = new ImageSpan(context, b);
                SpannableString spanString = new SpannableString("icon");
                spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                Log.d("xxx", "spanString-------------" + spanString);

                holder.content.append(spanString);
                holder.content.append(" ");
            }
            holder.content.append(status.getText());

            TextView pic_num_tv = (TextView) convertView.findViewById(R.id.pic_num_tv);

            // The "共N张" count only appears when there are more than three pictures, because at
            // most three thumbnails are shown below.
            if (status.getPicNum() > 3) {
                pic_num_tv.setVisibility(View.VISIBLE);
                pic_num_tv.setText("共" + status.getPicNum() + "张");
            } else {
                pic_num_tv.setVisibility(View.GONE);
            }

            // Cancelling pending loads and clearing the three thumbnails stops a recycled row from
            // showing, or later receiving, the previous post's images.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv2);
            ImageLoader.getInstance().cancelDisplayTask(holder.iv3);
            ImageLoader.getInstance().cancelDisplayTask(holder.iv4);
            holder.iv2.setImageDrawable(null);
            holder.iv3.setImageDrawable(null);
            holder.iv4.setImageDrawable(null);

            // getLastTime must hold a decimal integer string; anything else makes parseInt throw
            // NumberFormatException while the row is being drawn.
            holder.last_update_time.setText(Util.ParseDate(Integer.parseInt(status.getLastTime())));

            // A user color of exactly 1 gets the highlighted name color, and every other value
            // gets grey.
            if (status.getUser().getUserColor() == 1) {
                holder.userName.setTextColor(context.getResources().getColor(R.color.color_username1));
            } else {
                holder.userName.setTextColor(context.getResources().getColor(R.color.color_666666));
            }

            holder.userName.setText(status.getUser().getScreen_name());
            holder.reply_num.setText(status.getComments_count() + "");
            holder.gTitle.setText("来自" + status.getGtitle());
            holder.like_num.setText(status.getFavorite_count() + "");

            // A final copy is needed so the click handlers below can capture this row's post.
            final Status itemStatus = status;

            holder.gTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupActivity.class);
                    intent.putExtra("cId", itemStatus.getGid());
                    intent.putExtra("cTitle", itemStatus.getGtitle());
                    context.startActivity(intent);
                }
            });

            ImageLoader.getInstance().displayImage(status.getUser().getProfile_image_url(), holder.user_avatar,
                    avataroptions);

            String level_url = status.getLevel_url();
            if (!Util.isNull(level_url)) {
                holder.level_iv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(level_url, holder.level_iv, options);
            } else {
                holder.level_iv.setVisibility(View.GONE);
            }

            holder.user_avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the poster's id equals the stored uid from Util.getUid, the own-profile
                    // screen opens; otherwise the other-user profile screen opens. Both receive
                    // the id as "uid".
                    if (itemStatus.getUser().getId().equals(Util.getUid(context))) {
                        Intent intent = new Intent(context, MySelfInfoActivity.class);
                        intent.putExtra("uid", itemStatus.getUser().getId());
                        context.startActivity(intent);// 跳转到个人中心
                    } else {
                        Intent intent2 = new Intent(context, MyInfoActivity.class);
                        intent2.putExtra("uid", itemStatus.getUser().getId());
                        context.startActivity(intent2);
                    }
                }
            });

            String[] bmiddle_pic = status.getBmiddle_pic();

            // The picture strip is hidden first and only shown when there is at least one picture
            // URL, so recycled rows don't keep a strip from a previous post.
            convertView.findViewById(R.id.multiple_line).setVisibility(View.GONE);
            if (bmiddle_pic != null && bmiddle_pic.length > 0) {
                convertView.findViewById(R.id.multiple_line).setVisibility(View.VISIBLE);

                // Only indices 0, 1 and 2 are used, filling iv2, iv3 and iv4; any further URLs are
                // ignored. A null or empty URL skips loading, but the view is still sized, so the
                // slot keeps its place as an empty square.
                for (int i = 0; i < bmiddle_pic.length; i++) {
                    if (i == 0) {
                        String url = bmiddle_pic[i];
                        if (url != null && !url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, holder.iv2, options);
                        }
                        setParams(holder.iv2);
                    } else if (i == 1) {
                        String url = bmiddle_pic[i];
                        if (url != null && !url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, holder.iv3, options);
                        }
                        setParams(holder.iv3);
                    } else if (i == 2) {
                        String url = bmiddle_pic[i];
                        if (url != null && !url.equals("")) {
                            ImageLoader.getInstance().displayImage(url, holder.iv4, options);
                        }
                        setParams(holder.iv4);
                    }
                }
            }
        }

        return convertView;

    }

    /**
     * Makes a thumbnail square with a side of (width - dip2px(70)) / 3 - 5 pixels, so three fit
     * across the row. For example, on a 1080-pixel-wide screen where dip2px returns 210, the side
     * is 870 / 3 - 5 = 285.
     */
    private void setParams(ImageView iv) {
        ViewGroup.LayoutParams para;
        para = iv.getLayoutParams();
        para.height = (width - Util.dip2px(context, 70)) / 3 - 5;
        para.width = para.height;
        iv.setLayoutParams(para);
    }

    /**
     * Caches the views found in a post row so a recycled row doesn't repeat findViewById for each
     * of them.
     */
    class ViewHolder {
        TextView subject;
        TextView content;
        TextView last_update_time;
        TextView createTime;
        ImageView user_avatar, level_iv;
        TextView reply_num, gTitle, tag, like_num, userName;
        RelativeLayout rl_imageMore;

        ImageView iv2, iv3, iv4;
    }

    class ViewHolder2 {
        TextView gTitle;
    }

    /**
     * Three view types match the three values getItemViewType returns, so the list only ever
     * passes back a recycled view of the same kind: header, selector or post.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        int type = 2;
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        }
        return type;
    }

    /**
     * Binds one page of at most eight circles into a grid cell each. The synthetic circle with id
     * "0" gets the add_circle drawable, and every other circle loads its icon with the circle
     * placeholder.
     */
    class GridAdapter extends BaseAdapter {

        List<Circle> circles;

        public GridAdapter(List<Circle> _Circles) {
            circles = _Circles;
        }

        @Override
        public int getCount() {
            return circles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The title and icon are set only when the cell is first inflated. A recycled cell is
            // returned as it is and keeps the circle it was first built for.
            Circle circle = circles.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.my_attention_gridview_item, null);

                ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
                TextView textView = (TextView) convertView.findViewById(R.id.textview);
                textView.setText(circle.getTitle());

                if (circle.getId().equals("0")) {
                    imageView.setImageResource(R.drawable.add_circle);
                } else {
                    ImageLoader.getInstance().displayImage(circle.getIcon(), imageView, circleoptions);
                }
            }

            return convertView;
        }

    }

}
