/*
 * Backs the list on a post's detail screen: row 0 is the post header, and the remaining rows are
 * either the post's comments or the users who liked it, depending on type. Switching tabs in the
 * header calls setType, which changes getCount, getItemViewType and the row binding, then
 * refreshes the list. The header's like and follow buttons post to the server through setPraise
 * and setListener. On success those callbacks update the shared Status and users list and the
 * cached header views. The context is cast to Activity and DetailActivity throughout, so the
 * adapter only works when hosted by a DetailActivity.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.DetailActivity;
import com.sylenex.DetailItemActivity;
import com.sylenex.GroupActivity;
import com.sylenex.MyInfoActivity;
import com.sylenex.PhotoGalleryActivity;
import com.sylenex.R;
import com.sylenex.bean.Comment;
import com.sylenex.bean.Pictrue;
import com.sylenex.bean.Status;
import com.sylenex.bean.User;
import com.sylenex.dialog.ReportDialog;
import com.sylenex.dialog.ShareDialog;
import com.sylenex.util.Util;
import com.sylenex.widget.NoScrollGridView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three row kinds from one adapter, using the position offset of 1 for the header to index
 * into commentArrayList or users.
 */
public class DetailAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final Context context;
	/**
	 * Image options for user avatars, which fall back to the default male avatar while loading, on
	 * an empty URI or on failure.
	 */
	private final DisplayImageOptions avataroptions;
	/**
	 * Image options for level badges, which show a loading icon as the placeholder in every
	 * fallback state.
	 */
	private DisplayImageOptions options;
	/**
	 * Horizontal offset, 170dp converted to pixels, used to place the comment "more" popup to the
	 * left of its anchor.
	 */
	final int popwidth ;
	/**
	 * Selects the row set: 1 shows comments; any other value shows the users who liked the post.
	 */
	private int type = 1;

	/**
	 * One HTTP client shared by the like and follow requests.
	 */
	private AsyncHttpClient client;
	private ArrayList<Comment> commentArrayList ;
	
	private NoScrollGridView detail_gridview;
	private Status status;
	private ArrayList<User> users;
	/**
	 * Full window width in pixels, read once in the constructor; comment picture grids use it
	 * minus 65dp.
	 */
	private int width ;

	/**
	 * The lists are held by reference and changed in place by setPraise, so the caller's users
	 * list sees likes being added and removed.
	 */
	public DetailAdapter(Context context, Status status,ArrayList<User> users,ArrayList<Comment> commentArrayList, int _type) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;

		popwidth = Util.dip2px(context, 170);
		this.type = _type;
		this.avataroptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default_male)
		.showImageForEmptyUri(R.drawable.ic_default_male)
		.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_loading1)
		.showImageForEmptyUri(R.drawable.icon_loading1)
		.showImageOnFail(R.drawable.icon_loading1).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		client = new AsyncHttpClient();
		this.status = status;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		width = Util.getWindowWidth((Activity)context);
		this.users = users;
		this.commentArrayList = commentArrayList;

	}

	/**
	 * Changes which list the rows after the header come from, and triggers a full rebind so
	 * getCount and getItemViewType take effect.
	 */
	public void setType(int type) {
		this.type = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra 1 is the header row. For example, 5 comments with type 1 gives 6 rows; with no
		// likes and type 2 it gives 1, leaving only the header.
		return (type==1? commentArrayList.size() : users.size())+1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object; callers get no Comment or User
		// from this.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The header is rebuilt on every bind. Its views are re-looked-up into fields, so
		// setPraise and the tab listeners always use the most recently bound header.
		if (position == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_post_head, null);
			}
			detail_gridview = (NoScrollGridView) convertView.findViewById(R.id.detail_gridview);
			// A new picture adapter is created on each header bind, sized to the full window
			// width.
			DetailGridViewAdapter detailGridViewAdapter = new DetailGridViewAdapter(
					context, status.getPictrues(),
					Util.getWindowWidth((Activity)context));
			detail_gridview.setAdapter(detailGridViewAdapter);
			// Builds the full URL list in the post's picture order, so the tapped grid position
			// can be passed as the gallery's starting index.
			detail_gridview.setOnItemClickListener( new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					ArrayList<String> images = new ArrayList<String>();
					for(int i=0;i<status.getPictrues().size();i++){
						images.add(status.getPictrues().get(i).getUrl());
					}
					Intent intent = new Intent(context,PhotoGalleryActivity.class);
					intent.putExtra("index", position);
					intent.putStringArrayListExtra("images", images);
					context.startActivity(intent);
				}
			});
			level_iv = (ImageView) convertView.findViewById(R.id.level_iv);
			String level_url = status.getLevel_url();
			// The level badge is hidden when the post has no level URL, so a recycled header never
			// keeps a stale badge.
			if(!Util.isNull(level_url)){
				level_iv.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(level_url, level_iv, options);
			}else{
				level_iv.setVisibility(View.GONE);
			}
			host_dz_ll = (LinearLayout) convertView.findViewById(R.id.host_dz_ll);
			host_dz_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the like: sends 0 to unlike when already liked, otherwise 1 to like;
					// the icon and count change only after the server confirms.
					if(status.getIsPraise()==1){
						setPraise(0);
					}else{
						setPraise(1);
					};

				}
			});
			host_pl_ll = (LinearLayout) convertView.findViewById(R.id.host_pl_ll);
			host_pl_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((DetailActivity)context).onReply(1, 0, "","","");

				}
			});
			host_fx_ll = (LinearLayout) convertView.findViewById(R.id.host_fx_ll);
			host_fx_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showShareDialog();

				}
			});
			host_dz_iv = (ImageView) convertView.findViewById(R.id.host_dz_iv);	
			host_pl_tv = (TextView) convertView.findViewById(R.id.host_pl_tv);	
			host_dz_tv = (TextView) convertView.findViewById(R.id.host_dz_tv);	
			add_attention = (ImageView) convertView
					.findViewById(R.id.add_attention);
			add_attention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the opposite of the current follow flag for the poster; status is
					// updated only in the request's success callback.
					if(status.getIsListener()==1){
						setListener(add_attention,status.getUser().getId(),0);
					}else{
						setListener(add_attention,status.getUser().getId(),1);
					};
				}
			});
			poster = (TextView) convertView.findViewById(R.id.poster);
			publish_time = (TextView) convertView.findViewById(R.id.publish_time);			
			forum = (TextView) convertView.findViewById(R.id.forum);			
			forum.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, GroupActivity.class);
					intent.putExtra("cId",status.getGid());
					intent.putExtra("cTitle", status.getGtitle());
					context.startActivity(intent);

				}
			});
			read = (TextView) convertView.findViewById(R.id.read);			
			content = (TextView) convertView.findViewById(R.id.content);
			iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
			iv_poster.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the poster's profile only when the poster has a non-empty id.
					if (!Util.isNull(status.getUser().getId())) {
						Intent intent = new Intent(context,
								MyInfoActivity.class);
						intent.putExtra("uid", status.getUser().getId());
						context.startActivity(intent);
					}

				}
			});

			pl_tv = (TextView) convertView.findViewById(R.id.pl_tv);
			dz_tv = (TextView) convertView.findViewById(R.id.dz_tv);
			pl_line = (View) convertView.findViewById(R.id.pl_line);
			dz_line = (View) convertView.findViewById(R.id.dz_line);
			pl_ll = (LinearLayout) convertView.findViewById(R.id.pl_ll);
			// Sets the tab indicator from the current type, so the highlight stays correct after
			// any rebind and not only after a click.
			if (type == 1) {
				pl_tv.setTextColor(context.getResources().getColor(R.color.title_color));
				pl_line.setVisibility(View.VISIBLE);

				dz_tv.setTextColor(context.getResources().getColor(R.color.color_AAAAAA));
				dz_line.setVisibility(View.INVISIBLE);

			} else {
				pl_tv.setTextColor(context.getResources().getColor(R.color.color_AAAAAA));
				pl_line.setVisibility(View.INVISIBLE);

				dz_tv.setTextColor(context.getResources().getColor(R.color.title_color));
				dz_line.setVisibility(View.VISIBLE);
			}
			// Paints the comment tab active right away, tells the activity the mode changed, then
			// setType rebinds the list with comment rows.
			pl_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pl_tv.setTextColor(context.getResources().getColor(
							R.color.title_color));
					pl_line.setVisibility(View.VISIBLE);

					dz_tv.setTextColor(context.getResources().getColor(
							R.color.color_AAAAAA));
					dz_line.setVisibility(View.INVISIBLE);
					((DetailActivity)context).setCurrentModel(1);
					setType(1);
				}
			});
			dz_ll = (LinearLayout) convertView.findViewById(R.id.dz_ll);
			// Mirrors the comment tab for the likes tab, using mode 2.
			dz_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					pl_tv.setTextColor(context.getResources().getColor(
							R.color.color_AAAAAA));
					pl_line.setVisibility(View.INVISIBLE);

					dz_tv.setTextColor(context.getResources().getColor(
							R.color.title_color));
					dz_line.setVisibility(View.VISIBLE);
					((DetailActivity)context).setCurrentModel(2);
					setType(2);
				}
			});
			if(status.getIsPraise()==1){
				host_dz_iv.setImageResource(R.drawable.icon_detail_dz_selected);
			}else{
				host_dz_iv.setImageResource(R.drawable.icon_detail_dz);
			}
			// Hides the follow button when the poster is the signed-in user, so users cannot
			// follow themselves.
			if (Util.getUid(context).equals(status.getUser().getId())) {
				add_attention.setVisibility(View.GONE);
			} else {
				add_attention.setVisibility(View.VISIBLE);
			}
			if(status.getIsListener()==1){
				add_attention.setImageResource(R.drawable.ic_undo_follow_on);
			}else{
				add_attention.setImageResource(R.drawable.ic_follow_on);
			}
			forum.setText(status.getGtitle());
			read.setText(status.getViews_count()+"");
			// With comments, the header button shows the number; with none, it shows the label
			// instead. The tab title always shows "评论" followed by the count, 0 included.
			if(status.getComments_count()!=0){
				host_pl_tv.setText(status.getComments_count()+"");
				pl_tv.setText("评论"+status.getComments_count());
			}else{
				host_pl_tv.setText("评论");
				pl_tv.setText("评论"+status.getComments_count());
			}
			// Same scheme for likes: the button shows the count or a label, and the tab reads, for
			// example, "3个赞" or "0个赞".
			if(status.getFavorite_count()!=0){
				host_dz_tv.setText(status.getFavorite_count()+"");
				dz_tv.setText(status.getFavorite_count()+"个赞");
			}else{
				host_dz_tv.setText("点赞");
				dz_tv.setText("0个赞");
			}
			ImageLoader.getInstance().displayImage(status.getUser().getProfile_image_url(),iv_poster, avataroptions);
			if(status.getUser().getUserColor()==1){
				poster.setTextColor(context.getResources().getColor(R.color.color_username1));
			}else{
				poster.setTextColor(context.getResources().getColor(R.color.color_666666));
			}
			poster.setText(status.getUser().getScreen_name());
			// created_at must be a decimal number that fits in an int; otherwise parseInt throws
			// and the header cannot bind.
			publish_time.setText(Util.ParseDate(Integer.parseInt(status.getCreated_at())));
			content.setText(status.getText());
		}else{
			// Type 2 rows list users who liked the post; position-1 skips the header row.
			if(type==2){
				final User user = users.get(position-1);
				UserViewHolder holder;
				// Holders are stored under the layout id as a tag key, so a recycled header or
				// comment view without this tag is reinflated instead of being miscast.
				if (convertView == null || convertView.getTag(R.layout.detail_dz_item) == null) {
					holder = new UserViewHolder();
					convertView = inflater.inflate(R.layout.detail_dz_item, null);
					holder.iv_poster = (ImageView) convertView.findViewById(R.id.iv_poster);
					holder.userName = (TextView) convertView.findViewById(R.id.poster);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					convertView.setTag(R.layout.detail_dz_item, holder);
				} else {
					holder = (UserViewHolder) convertView.getTag(R.layout.detail_dz_item);
				}
				holder.iv_poster.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Util.isNull(user.getId())) {
							Intent intent = new Intent(context,MyInfoActivity.class);
							intent.putExtra("uid", user.getId());
							context.startActivity(intent);
						}
					}
				});
				holder.userName.setText(user.getScreen_name());
				ImageLoader.getInstance().displayImage(user.getProfile_image_url(),
						holder.iv_poster, avataroptions);
				// Shows the like time, parsed like the header's created_at, followed by a suffix;
				// the time string must also be an integer string.
				holder.time.setText(Util.ParseDate(Integer.parseInt(user.getCreated_at()))+"点了赞");
			}else{
				final Comment comment = commentArrayList.get(position-1);

				ViewHolder holder ;
				// The comment holder uses its own layout id as the tag key, for the same reason as
				// the user rows.
				if (convertView != null && convertView.getTag(R.layout.detail_pl_item) != null) {
					holder = (ViewHolder) convertView.getTag(R.layout.detail_pl_item);
				} else {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.detail_pl_item, null);
					holder.userName = (TextView) convertView.findViewById(R.id.poster);
					holder.floor_imageview = (ImageView) convertView.findViewById(R.id.floor_imageview);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					holder.reply_btn = (Button) convertView.findViewById(R.id.reply_btn);
					holder.detail_item_gridview = (GridView) convertView.findViewById(R.id.detail_item_gridview);
					holder.user_avatar = (ImageView) convertView.findViewById(R.id.iv_poster);
					holder.is_poster = (ImageView) convertView.findViewById(R.id.attentioned);
					holder.floor_num = (TextView) convertView.findViewById(R.id.floor_num);
					holder.last_update_time = (TextView) convertView.findViewById(R.id.postdate);
					holder.imageview_more = (ImageView) convertView.findViewById(R.id.imageview_more);
					holder.jubao = (Button) convertView.findViewById(R.id.jubao);
					holder.post_reply_reply_ll = (LinearLayout) convertView.findViewById(R.id.post_reply_reply_ll);
					holder.level_iv = (ImageView) convertView.findViewById(R.id.level_iv);
					convertView.setTag(R.layout.detail_pl_item, holder);
				}				
				// Marks comments written by the post's author.
				if (comment.getUserId().equals(status.getUser().getId())) {
					holder.is_poster.setVisibility(View.VISIBLE);
				} else {
					holder.is_poster.setVisibility(View.GONE);
				}
				// Hides the grid first, so a recycled row never shows the previous comment's
				// pictures. It is shown again only when this comment has at least one picture.
				holder.detail_item_gridview.setVisibility(View.GONE);
				final ArrayList<Pictrue> pictrues = comment.getPictrues(); 
				if(pictrues!=null){
					if(pictrues.size()>0){
						holder.detail_item_gridview.setVisibility(View.VISIBLE);
					}
					// The grid gets the window width minus 65dp, which is the space left beside
					// the avatar column.
					DetailGridViewAdapter detailGridViewAdapter = new DetailGridViewAdapter(
							context, pictrues,
							width-Util.dip2px(context,65));
					holder.detail_item_gridview.setAdapter(detailGridViewAdapter);
					holder.detail_item_gridview.setOnItemClickListener( new OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
							ArrayList<String> images = new ArrayList<String>();
							for(int i=0;i<pictrues.size();i++){
								images.add(pictrues.get(i).getUrl());
							}
							Intent intent = new Intent(context,PhotoGalleryActivity.class);
							intent.putExtra("index", position);
							intent.putStringArrayListExtra("images", images);
							context.startActivity(intent);

						}
					});
				}
				String level_url = comment.getLevel_url();
				if(!Util.isNull(level_url)){
					holder.level_iv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(level_url, holder.level_iv, options);
				}else{
					holder.level_iv.setVisibility(View.GONE);
				}
				
				// Builds a new popup for every bind of a comment row; its buttons capture this
				// row's comment and position.
				final View move_con = LayoutInflater.from(context).inflate(R.layout.detail_pl_item_more,null);
				final PopupWindow popupWindow = new PopupWindow(move_con,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
				// These holder fields are reassigned to the popup's buttons, so the listeners
				// below go on the popup and not on the buttons inflated in the row.
				holder.jubao = (Button) move_con.findViewById(R.id.jubao);
				holder.reply_btn = (Button) move_con.findViewById(R.id.reply_btn);
				popupWindow.setTouchable(true);
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top_right_transparent));
				holder.imageview_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Rect rect = new Rect();
						v.getGlobalVisibleRect(rect);
						// Anchors the popup popwidth pixels to the left of the "more" icon and
						// 11dp above it, using screen coordinates from the icon's visible rect.
						popupWindow.showAtLocation(v,Gravity.TOP|Gravity.LEFT, rect.left-popwidth,
								rect.top-Util.dip2px(context,11));
					}
				});
				holder.jubao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The report dialog gets an empty first argument and the comment id; the
						// popup is dismissed before the dialog appears.
						ReportDialog cDialog = new ReportDialog(context, R.style.dialogTheme,"",comment.getCommentId());
						popupWindow.dismiss();
						cDialog.show();

					}
				});
				holder.reply_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						DetailActivity detailActivity  = (DetailActivity) context;
						// Mode 2 asks the activity to reply to this comment, passing its list
						// index (position-1), its id and its author's name.
						detailActivity.onReply(2,position-1,comment.getCommentId(),"",comment.getUserName());
					}
				});
				// Rows up to stickcount are pinned and show an icon in place of a floor number.
				// Later rows are numbered from 1. For example, with stickcount 2, position 3 shows
				// "第1楼" and position 5 shows "第3楼".
				if(position > status.getStickcount()){
					holder.floor_imageview.setVisibility(View.GONE);
					holder.floor_num.setVisibility(View.VISIBLE);
					holder.floor_num.setText("第"+(position-status.getStickcount())+"楼");
				}else{
					holder.floor_imageview.setVisibility(View.VISIBLE);
					holder.floor_num.setVisibility(View.GONE);
				};
				if(comment.getUserColor()==1){
					holder.userName.setTextColor(context.getResources().getColor(R.color.color_username1));
				}else{
					holder.userName.setTextColor(context.getResources().getColor(R.color.color_666666));
				}
				holder.userName.setText(comment.getUserName());
				holder.content.setText(comment.getContent());
				holder.content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						DetailActivity detailActivity  = (DetailActivity) context;
						detailActivity.onReply(2,position-1,comment.getCommentId(),"",comment.getUserName());
					}
				});
				// addTime must be an integer string, as with the other timestamps.
				holder.last_update_time.setText(Util.ParseDate(Integer.parseInt(comment.getAddTime())));
				ImageLoader.getInstance().displayImage(comment.getAvatar(),holder.user_avatar, avataroptions);
				holder.user_avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!Util.isNull(comment.getUserId())) {
							Intent intent = new Intent(context,MyInfoActivity.class);
							intent.putExtra("uid", comment.getUserId());
							context.startActivity(intent);
						}

					}
				});
				// Nested replies are rebuilt from scratch each bind; removeAllViews clears those
				// of the comment that last used this recycled row.
				ArrayList<Comment> comments = comment.getArrayList();
				if(comments!=null && comments.size()>0){
					holder.post_reply_reply_ll.removeAllViews();
					holder.post_reply_reply_ll.setVisibility(View.VISIBLE);
					holder.post_reply_reply_ll.addView(LayoutInflater.from(context).inflate(R.layout.divider, null));
					for (int i = 0; i < comments.size(); i++) {
						final Comment comment2 = comments.get(i);
						View repleyView = LayoutInflater.from(context).inflate(R.layout.item_reply_reply, null);
						TextView content = (TextView) repleyView.findViewById(R.id.reply_reply_content);
						// LinkMovementMethod is needed for the ClickableSpans below to receive
						// taps. The transparent highlight stops a colored background from flashing
						// over the tapped span.
						content.setMovementMethod(LinkMovementMethod.getInstance());
						content.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
						final String time = Util.ParseDate(Integer.parseInt(comment2.getAddTime()));

						// Without a reply target name, the line reads "name：content  time". For
						// example, name "Ann", content "hi" and a 4-char time give length 12: the
						// name span covers [0,3), the reply span [4,12) and the time span [8,12).
						if ("".equals(comment2.getUserName1()) || comment2.getUserName1()==null) {
							final String name = comment2.getUserName();
							String contentString = name+"："+comment2.getContent()+"  "+time;
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append(contentString);
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									// Tapping the replier's name opens their profile, except when
									// the id is empty or belongs to the signed-in user.
									if(!Util.isNull(comment2.getUserId()) && !comment2.getUserId().equals(Util.getUid(context))){
										Intent intent = new Intent(context,MyInfoActivity.class);
										intent.putExtra("uid", comment2.getUserId());
										context.startActivity(intent);
									}
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.detail_username));
									ds.setUnderlineText(false); 
								}

							} ,0,name.length(),0);	
							
							// Tapping the body starts a mode 3 reply, which passes the nested
							// reply's id, the parent comment's id and the replier's name.
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									DetailActivity detailActivity  = (DetailActivity) context;
									detailActivity.onReply(3,position-1,comment2.getCommentId(),comment.getCommentId(),name);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.color_777777));
									ds.setUnderlineText(false); 
								}

							} ,name.length()+1,contentString.length(),0);
							// Restyles the trailing time in a lighter color; its click does
							// nothing.
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.color_B9B9B9));
									ds.setUnderlineText(false); 
								}

							} ,contentString.length()-time.length(),contentString.length(),0);
							content.setText(ssb, BufferType.SPANNABLE);
						} else {
							final String name = comment2.getUserName();
							final String name2 = comment2.getUserName1();
							String contentString = name + "回复" + name2 +"："+comment2.getContent()+"  "+time;
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							ssb.append(contentString);
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									if(!Util.isNull(comment2.getUserId()) && !comment2.getUserId().equals(Util.getUid(context))){
										Intent intent = new Intent(context,MyInfoActivity.class);
										intent.putExtra("uid", comment2.getUserId());
										context.startActivity(intent);
									}

								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.detail_username));
									ds.setUnderlineText(false); 
								}

							} ,0,name.length(),0);
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									// Opens the reply target's profile unless it is the signed-in
									// user or the id is empty; getUserId1 is dereferenced before
									// the empty check.
									if(!comment2.getUserId1().equals(Util.getUid(context)) && !Util.isNull(comment2.getUserId1())){
										Intent intent = new Intent(context,MyInfoActivity.class);
										intent.putExtra("uid", comment2.getUserId1());
										context.startActivity(intent);
									}

								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.detail_username));
									ds.setUnderlineText(false); 
								}

							} ,name.length()+2,name.length()+name2.length()+2,0);

							// The body span begins right after name2, at the "：" separator, and
							// runs to the end of the line.
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									DetailActivity detailActivity  = (DetailActivity) context;
									detailActivity.onReply(3,position-1,comment2.getCommentId(),comment.getCommentId(),name);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.color_777777));
									ds.setUnderlineText(false); 
								}

							} ,name.length()+name2.length()+2,contentString.length(),0);
							
							ssb.setSpan(	new ClickableSpan() {

								@Override
								public void onClick(View widget) {
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);	
									ds.setColor(context.getResources().getColor(R.color.color_B9B9B9));
									ds.setUnderlineText(false); 
								}

							} ,contentString.length()-time.length(),contentString.length(),0);
							content.setText(ssb, BufferType.SPANNABLE);
						}

						holder.post_reply_reply_ll.addView(repleyView);
					}
					// The shown replies are followed by a "see more" row when the comment's total
					// count is over 3. For example, a count of 5 reads "查看更多2条回复".
					if (comment.getCount()>3) {
						View more = LayoutInflater.from(context).inflate(R.layout.item_reply_reply_more, null);
						TextView textView = (TextView) more.findViewById(R.id.reply_reply_more_content);
						textView.setText("查看更多"+(comment.getCount() -3)+"条回复");
						more.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,DetailItemActivity.class);
								intent.putExtra("pid",comment.getCommentId());
								// The detail screen gets the same floor label computed for this
								// row, plus the comment id as pid and its thread id.
								intent.putExtra("floorNum", "第"+(position-status.getStickcount())+"楼");
								intent.putExtra("tid", comment.getTid());
								context.startActivity(intent);
							}
						});
						holder.post_reply_reply_ll.addView(more);
					}
				}else{
					holder.post_reply_reply_ll.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Sends a like (1) or unlike (0) for the post while a loading dialog is shown. Local state
	 * changes only when the response Code parses to 100. The finally block dismisses the dialog on
	 * every path through onSuccess, including JSON and number parse errors; onFailure dismisses it
	 * too.
	 */
	public void setPraise(final int isPraise) {
		final Dialog loadingDialog = Util.getLoadDialog(context);
		loadingDialog.show();
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(context));
		params.put("tid", status.getId());
		params.put("tuid", status.getUser().getId());
		if(isPraise==1){
			params.put("tab","YesPraise");
		}else{
			params.put("tab","NoPraise");
		}
		// The request carries the signed-in uid, the post id as tid, the poster's id as tuid, and
		// a tab value naming the action.
		client.post("http://portal.example/port.php/MemberCenter/setThreadPraiseInsert",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject response = new JSONObject(responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								User user = new User();
								// On a like, the server's Data object supplies the new liker
								// entry, which is appended to users so the likes tab includes it.
								// setDzAddtime receives that like's time.
								if (isPraise == 1) {
									JSONObject data = response.getJSONObject("Data");
									user.setId(data.getString("uid"));
									user.setScreen_name(data.getString("nickname"));
									user.setCreated_at(data.getString("addtime"));
									user.setProfile_image_url(data.getString("avatar"));
									// This icon lasts only until notifyDataSetChanged rebinds the
									// header, which then picks its icon from isPraise.
									host_dz_iv.setImageResource(R.drawable.praise_icon);
									status.setIsPraise(1);
									status.setFavorite_count(status.getFavorite_count()+1);
									users.add(user);
									((DetailActivity)context).setDzAddtime(user.getCreated_at());
								} else {
									user.setId(Util.getUid(context));
									user.setScreen_name(Util.getNickName(context));
									user.setCreated_at((System.currentTimeMillis()/1000)+"");
									host_dz_iv.setImageResource(R.drawable.un_praise_icon);
									status.setIsPraise(0);
									int index = -1;
									// Finds the last entry whose id matches the signed-in user and
									// removes only that one; if none matches, the list is left as
									// is while the count still drops by 1.
									for(int i=0;i<users.size();i++){
										if(users.get(i).getId().equals(Util.getUid(context))){
											index = i;
										}
									}
									if(index!=-1){
										users.remove(index);
									}
									status.setFavorite_count(status.getFavorite_count()-1);
								}
								// Rebinding refreshes the header counts and icon, and also the
								// like rows when type is 2.
								notifyDataSetChanged();
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							loadingDialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						loadingDialog.dismiss();
					}
				});
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 is type 0, and other rows are type 1 for comments or 2 for likes; this keeps the
		// framework from handing a header view to a list row.
		return position==0?0:(type==1?1:2);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must stay at 3 to match the three values getItemViewType can return.
		return 3;
	}
	
	/**
	 * Header views cached from the latest header bind. setPraise and the tab click listeners read
	 * them, so they are valid only after row 0 has been bound.
	 */
	private ImageView add_attention;

	private ImageView level_iv;
	
	private LinearLayout host_dz_ll;
	private LinearLayout host_pl_ll;
	private LinearLayout host_fx_ll;
	private ImageView host_dz_iv;
	private TextView host_pl_tv;
	private TextView host_dz_tv;

	private TextView pl_tv = null;
	private View pl_line = null;
	private TextView dz_tv = null;
	private View dz_line = null;
	private LinearLayout pl_ll;
	private LinearLayout dz_ll;
	private TextView forum = null;
	private TextView read = null;
	private TextView poster = null;
	private TextView publish_time = null;
	private TextView content = null;
	private ImageView iv_poster = null;
	

	/**
	 * Follows (1) or unfollows (0) the user with id lid. Unlike setPraise, there is no loading
	 * dialog and no list refresh: on Code 100 only the given icon and status's flag change, and
	 * failures leave everything as it was.
	 */
	private void setListener(final ImageView imageView, String lid,
			final int isListener) {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(context));
		params.put("lid", lid);
		if (isListener == 1) {
			params.put("tab", "YesListen");
		} else {
			params.put("tab", "NoListen");
		}
		client.post("http://portal.example/port.php/MemberCenter/setUserListenInsert",
				params, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject response = new JSONObject(
									responseString);
							if (Integer.parseInt(response.getString("Code")) == 100) {
								if (isListener == 1) {
									imageView
											.setImageResource(R.drawable.ic_undo_follow_on);
									status.setIsListener(1);
								} else {
									imageView
											.setImageResource(R.drawable.ic_follow_on);
									status.setIsListener(0);
								}
							}

						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * Caches a comment row's views; it is attached under the detail_pl_item tag key.
	 */
	class ViewHolder {

		ImageView user_avatar;
		TextView userName;
		ImageView level_iv;
		ImageView is_poster;
		TextView createTime;
		TextView content;
		TextView like_num;
		TextView reply_num;
		Button reply_btn;
		GridView detail_item_gridview;	
		ImageView floor_imageview;
		TextView floor_num;
		TextView last_update_time;
		ImageView imageview_more;
		Button jubao;
		LinearLayout post_reply_reply_ll;

	}
	
	/**
	 * Caches a like row's views; it is attached under the detail_dz_item tag key.
	 */
	class UserViewHolder {
		ImageView iv_poster;
		TextView userName;
		TextView time;
	}
	
	/**
	 * Attributes are read and changed after show(), so the dialog's window exists; they pin it to
	 * the bottom at full screen width.
	 */
	private void showShareDialog(){
		ShareDialog sd = new ShareDialog(context, R.style.dialogTheme);
		sd.show();
		Window window = sd.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = Util.GetScreenWidth(context);
		sd.getWindow().setAttributes(lp);
		
	}

}
