/*
 * Backs a list of circles, one row each, showing the circle's icon and title plus a follow toggle
 * whose state comes from the shared id list listenerArrayList. getView binds each row and attaches
 * fresh click handlers. A row click opens either the publish screen or the group screen, depending
 * on the enter flag given at construction. Following happens at once, while unfollowing first asks
 * for confirmation in a dialog. Both go through editCircle, which posts to the server and, only on
 * an accepted reply, edits listenerArrayList in place and calls notifyDataSetChanged so every row
 * redraws its icon.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.GroupActivity;
import com.sylenex.PublishActivity;
import com.sylenex.R;
import com.sylenex.bean.Circle;
import com.sylenex.bean.Status;
import com.sylenex.util.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows map one to one onto allCircleArrayList by position. Both lists are held by reference, so
 * changes the caller makes show up on the next notifyDataSetChanged, and ids added or removed here
 * land in the caller's list too.
 */
public class AllCircleAdapter extends BaseAdapter{

    private Context context;
    private String tag="AllCircleAdapter";
    private Handler updateHandler;
    private ArrayList<Circle> allCircleArrayList;
    private ArrayList<Status> list;
    private int myCircleSize=0;
    private int recommandCircleSize=0;
    private AsyncHttpClient client;
    private boolean mEnter=false;
    /**
     * Ids of followed circles; getView tests membership with contains, which compares by
     * String.equals, and editCircle adds or removes ids here once the server accepts a change.
     */
    private ArrayList<String> listenerArrayList;
    /**
     * Built once in the constructor and reused for every row: circle_defalut is shown while
     * loading, for an empty URI and on failure, and images are cached in memory and on disk and
     * decoded as RGB_565.
     */
    private DisplayImageOptions circleoptions;//头像配置
    
    public AllCircleAdapter(Context context,ArrayList<Circle> allCircleArrayList,Handler updateHandler,ArrayList<String> listenerArrayList,boolean enter) {
        super();
        this.context=context;
        this.listenerArrayList=listenerArrayList;
        this.updateHandler=updateHandler;
        this.allCircleArrayList=allCircleArrayList;
        this.mEnter=enter;
        circleoptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.circle_defalut)
        .showImageForEmptyUri(R.drawable.circle_defalut)
        .showImageOnFail(R.drawable.circle_defalut)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        // A new instance's client field is always null at this point, so each adapter creates its
        // own AsyncHttpClient, which editCircle then reuses for every request.
        if(client==null)
            client = new AsyncHttpClient();
    }
    
    
    @Override
    public int getCount() {
        // The row count reads allCircleArrayList directly, so a caller that changes that list must
        // call notifyDataSetChanged before the list view asks for rows again.
        return allCircleArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions rather than circle ids, so they shift whenever entries are
        // inserted or removed.
        return position;
    }

    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners created below can capture the circle at this
        // position.
        final Circle circle = allCircleArrayList.get(position);
        ViewHolder viewHolder = null;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the
        // ViewHolder kept in its tag, which avoids findViewById calls on every scroll.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.all_circle_item, null);
            viewHolder.add_iv=(ImageView) convertView.findViewById(R.id.add_iv);
            viewHolder.image=(ImageView) convertView.findViewById(R.id.image);
            viewHolder.textTitle=(TextView) convertView.findViewById(R.id.textTitle);
            viewHolder.textContent=(TextView)convertView.findViewById(R.id.textContent);
            viewHolder.right_frame=(RelativeLayout)convertView.findViewById(R.id.right_frame);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        
        // 设置圈子点击跳转
        viewHolder.right_frame.setOnClickListener(new View.OnClickListener() {
            // Listeners are replaced on every bind rather than once per inflated view, because a
            // recycled row must act on the circle now at its position, not the one it showed
            // before.
            @Override
            public void onClick(View v) {
                // With mEnter true, the circle's id and title go to PublishActivity under "id" and
                // "title", and the host is finished, which requires context to be an Activity;
                // otherwise GroupActivity opens with "cId" and "cTitle" and the current screen
                // stays.
                if (mEnter) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", circle.getId());
                    bundle.putString("title", circle.getTitle());
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(context, PublishActivity.class);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                } else {
                    Intent intent = new Intent(context, GroupActivity.class);
                    intent.putExtra("cId", circle.getId());
                    intent.putExtra("cTitle", circle.getTitle());
                    context.startActivity(intent);
                }
            }
        });
        
        // 判定圈子是否为关注圈子
        if(listenerArrayList.contains(circle.getId())){
            //已关注
            viewHolder.add_iv.setBackgroundResource(R.drawable.quanbuquanzi_yiguangzhu_un);
            // Unfollowing goes through a confirmation dialog built on each tap: tv_sure sends the
            // request and tv_cancel only closes the dialog.
            viewHolder.add_iv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Kept in the shared dialog field, so the two button handlers below dismiss
                    // whichever dialog was created most recently.
                    dialog=new AlertDialog.Builder(context).create();
                    dialog.show();
                    // The custom layout is installed through the window after show, and the title,
                    // cancel and sure views are then looked up inside dialog_prompt.
                    dialog.getWindow().setContentView(R.layout.dialog_prompt);
                    ((TextView) dialog.getWindow().findViewById(R.id.tv_title)).setText("确定取消关注？");
                    dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The request is sent before dismissing; the icon changes only later,
                            // if the server's reply is accepted and the list is redrawn.
                            editCircle("Unfollow",  circle.getId());
                            dialog.dismiss();
                        }
                    });
  
                }
            });
        }else{
            //未关注
            viewHolder.add_iv.setBackgroundResource(R.drawable.quanbuquanzi_guangzhu_un);
            // Following needs no confirmation: a tap sends the request at once, and the icon stays
            // as it is until editCircle's success path redraws the list.
            viewHolder.add_iv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    editCircle("Follow",circle.getId());
                }
            });
        }
        
        // Text and image are bound last, for fresh and recycled rows alike.
        loadViewHolder(viewHolder, circle);
        
        return convertView;
    }
    
    /**
     * The icon URL goes to the shared ImageLoader, which loads asynchronously and shows
     * circle_defalut until the bitmap arrives or if loading fails.
     */
    private void loadViewHolder(ViewHolder viewHolder,Circle circle){
        viewHolder.textTitle.setText(circle.getTitle());
        viewHolder.textContent.setText(circle.getTitle());
        ImageLoader.getInstance().displayImage(circle.getIcon(), viewHolder.image, circleoptions);
    }
    
    
    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the lookups.
     */
    class ViewHolder {
        ImageView add_iv;
        ImageView image;
        TextView textTitle;
        TextView textContent;
        RelativeLayout right_frame;
    }
    
    
    private Dialog dialog;
    /**
     * Posts the uid from Util.getUid, the action ("Follow" or "Unfollow") as tab, and the circle
     * id as gid. Only a reply whose JSON Code field parses to 100 changes local state: the id is
     * added or removed, a "send_msg_success" broadcast goes out, and notifyDataSetChanged makes
     * getView pick the other icon.
     */
    private void editCircle(final String action, final String id) {
        RequestParams params = new RequestParams();
        params.put("uid", Util.getUid(context));
        params.put("tab", action);
        params.put("gid", id);
        
        client.post("http://w.lifeapp.example/port.php/MemberCenter/setGroupFollowUnfollowInsert", params,
            new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        // A reply that is not JSON, lacks Code, or holds a non-integer Code throws
                        // and is only printed, leaving listenerArrayList unchanged; any other
                        // integer code is ignored without a message.
                        if(Integer.parseInt(new JSONObject(responseString).getString("Code")) == 100){
                            if("Follow".equals(action)){
                                // ArrayList.add does not check for duplicates, so two accepted
                                // Follow replies for one id list it twice, and a single Unfollow
                                // then removes only the first copy.
                                listenerArrayList.add(id);
                            }else if("Unfollow".equals(action)){
                                listenerArrayList.remove(id);
                            }
                            
                            context.sendBroadcast(new Intent("send_msg_success"));
                            
                            // Redraws every row so the tapped row's icon and listener reflect the
                            // new membership.
                            notifyDataSetChanged();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request changes nothing and shows no message; the row keeps its old
                // icon and can be tapped again.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                }
            });
    }
    
    
}
