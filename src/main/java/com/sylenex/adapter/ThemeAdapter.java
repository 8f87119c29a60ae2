/*
 * Binds a circle's screen into a list: row 0 is a header with the circle's icon, title,
 * description, post count and follow button, and every later row shows the post at list index
 * position - 1. Following or unfollowing posts to the server through editCircle, whose success
 * updates circle, broadcasts the change and sends handler a message that swaps the icon in
 * add_iv1. Each post row gets a popup with share and collect buttons, and collect calls setFav,
 * which rewrites that Status's isFav on success. The context must be an Activity, since the
 * constructor casts it.
 */
package com.sylenex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.AllCircleActivity;
import com.sylenex.PublishActivity;
import com.sylenex.R;
import com.sylenex.bean.Circle;
import com.sylenex.bean.Status;
import com.sylenex.dialog.ShareDialog;
import com.sylenex.util.ShareUtil;
import com.sylenex.util.Util;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeAdapter extends BaseAdapter {
	/**
	 * Popup width of 170dp in pixels, used to move the popup left of the "more" icon so it opens
	 * beside it.
	 */
	final int popwidth;
	private final Context context;
	private List<Status> list;
	private Circle circle;
	/**
	 * Follow icon of the header that was bound most recently; handler draws into it, so it stays
	 * null until row 0 has been bound once.
	 */
	private ImageView add_iv1;
	private AsyncHttpClient client;
	private String tag = "ThemeAdapter";
	private DisplayImageOptions options;
	private DisplayImageOptions avataroptions;
	private int width;
	/**
	 * Bound to the looper of the thread that builds the adapter; message 1 shows the joined icon
	 * and any other value shows the join icon.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				add_iv1.setImageResource(R.drawable.quanzi_yijiaru_un);
			} else {
				add_iv1.setImageResource(R.drawable.quanzi_jiaru_un);
			}
		};
	};

	/**
	 * The two image option sets differ only in their placeholder: a loading icon for post images
	 * and a default avatar for user pictures.
	 */
	public ThemeAdapter(Context _context, Circle _circle, List<Status> _list) {
		popwidth = Util.dip2px(_context, 170);
		context = _context;
		list = _list;
		circle = _circle;
		if (client == null) {
			client = new AsyncHttpClient();
		}
		width = Util.getWindowWidth((Activity) _context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading1)
				.showImageForEmptyUri(R.drawable.icon_loading1)
				.showImageOnFail(R.drawable.icon_loading1).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		avataroptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_male)
				.showImageForEmptyUri(R.drawable.ic_default_male)
				.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// first row is the circle header
		return list.size() + 1;
	}

	/**
	 * Always null, so callers must read rows from list at position - 1 instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Dialog dialog;

	/**
	 * Recycled views arrive by getItemViewType, so each convertView already has the layout its row
	 * type inflates.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.forum_header, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			final ImageView add_iv = (ImageView) convertView
					.findViewById(R.id.attention_iv);
			// Reassigned on every header bind so that handler updates the header view on screen,
			// not a detached recycled one.
			add_iv1 = add_iv;
			ImageView publish_iv = (ImageView) convertView
					.findViewById(R.id.publish_iv);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			TextView textTitle = (TextView) convertView
					.findViewById(R.id.textTitle);
			TextView textContent = (TextView) convertView
					.findViewById(R.id.textContent);
			textTitle.setText(circle.getTitle());
			textContent.setText(circle.getDescription());
			ImageLoader.getInstance().displayImage(circle.getIcon(), image,
					options);
			count.setText("（帖子：" + circle.getCount() + "）");
			int isListener = circle.getIsFollow();
			if (isListener == 1) {
				add_iv.setImageResource(R.drawable.quanzi_yijiaru_un);
			} else {
				add_iv.setImageResource(R.drawable.quanzi_jiaru_un);
			}
			publish_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PublishActivity.class);
					intent.putExtra("id", circle.getId());
					intent.putExtra("title", circle.getTitle());
					context.startActivity(intent);
				}
			});
			add_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Follow state is read at click time, so it reflects what editCircle last
					// stored in circle.
					if (circle.getIsFollow() == 1) {
						// The cancel and sure listeners read the dialog field, so they dismiss
						// whichever dialog was opened last.
						dialog = new AlertDialog.Builder(context).create();
						dialog.show();
						dialog.getWindow().setContentView(R.layout.dialog_prompt);
						((TextView) dialog.getWindow().findViewById(R.id.tv_title)).setText("确定取消关注?");
						dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								editCircle("Unfollow", circle.getId(), add_iv);
								dialog.dismiss();
							}
						});

					} else {
						editCircle("Follow", circle.getId(), add_iv);
					}
				}
			});
		} else {
			final Status status = list.get(position - 1);
			int statusTyp = status.getStatusType();
			// type2 主题帖
			if (statusTyp == 2) {
				// Type-2 rows keep no holder; their views are looked up again on every bind.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.my_faver_item1, null);
				}
				TextView textView1 = (TextView) convertView
						.findViewById(R.id.title_textview);
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.icon_stick);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
				// are set to its natural size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				textView1.setCompoundDrawables(drawable, null, null, null);
				textView1.setText(status.getTitle());
				// 普通帖子
			} else {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.forum_thread_list_item1, null);
					holder.user_avatar = (ImageView) convertView
							.findViewById(R.id.iv_poster);
					holder.img2 = (ImageView) convertView.findViewById(R.id.iv2);
					holder.img3 = (ImageView) convertView.findViewById(R.id.iv3);
					holder.img4 = (ImageView) convertView.findViewById(R.id.iv4);
					holder.level_iv = (ImageView) convertView.findViewById(R.id.level_iv);
					holder.like_num = (TextView) convertView
							.findViewById(R.id.like_num);
					holder.tag = (TextView) convertView.findViewById(R.id.tag);
					holder.userName = (TextView) convertView
							.findViewById(R.id.name);
					holder.createTime = (TextView) convertView
							.findViewById(R.id.postdate);
					holder.content = (TextView) convertView
							.findViewById(R.id.title);
					holder.reply_num = (TextView) convertView
							.findViewById(R.id.reply_num);
					holder.multiple_line = (LinearLayout) convertView
							.findViewById(R.id.multiple_line);
					holder.imageview_more = (ImageView) convertView.findViewById(R.id.imageview_more);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The time string is parsed as an int; a non-numeric value throws
				// NumberFormatException during binding.
				holder.createTime.setText(Util.ParseDate(Integer
						.parseInt(status.getTime())));
				// A new popup is inflated on every bind, and holder.share and holder.collect are
				// repointed to its buttons, so they always belong to this row's latest popup.
				View move_con = LayoutInflater.from(context).inflate(
						R.layout.my_circle_popview, null);
				final PopupWindow popupWindow = new PopupWindow(move_con, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, true);
				holder.share = (Button) move_con.findViewById(R.id.share);
				holder.collect =(Button) move_con.findViewById(R.id.collect);
				popupWindow.setTouchable(true);
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top_right_transparent));
				final ViewHolder holder1 = holder;
				
				holder.imageview_more.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isFav is read at click time so the icon shows any change setFav has made
						// since the row was bound.
						if(list.get(position - 1).getIsFav()==1){
							Drawable drawable = context.getResources().getDrawable(
									R.drawable.icon_circle_collected);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder1.collect.setCompoundDrawables(drawable, null, null, null);
						}else{
							Drawable drawable = context.getResources().getDrawable(
									R.drawable.icon_circle_uncollected);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder1.collect.setCompoundDrawables(drawable, null, null, null);
						}
						
						Rect rect = new Rect(); 
						v.getGlobalVisibleRect(rect); 
						// Places the popup popwidth to the left of the icon, aligned with its top:
						// an icon at x=900 with popwidth 510 (170dp at density 3) opens it at
						// x=390.
						popupWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, rect.left - popwidth, rect.top);
					}
				});
				holder.share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Share data goes through static ShareUtil fields, overwritten on every
						// share click.
						ShareUtil.APP_SUMMARY = status.getText();
						ShareUtil.APP_SHARE_URI = status.getShare();
						// A post without pictures keeps its share link as the URI; otherwise the
						// first picture URL replaces it.
						if (status.getBmiddle_pic().length == 0) {
							ShareUtil.APP_SHARE_URI = status.getShare();
						} else {
							ShareUtil.APP_SHARE_URI = status.getBmiddle_pic()[0];
						}
						showShareDialog();
						popupWindow.dismiss();
					}
				});
				String level_url = status.getLevel_url();
				// The level badge is hidden when Util.isNull reports no URL, so recycled rows
				// don't keep an old badge.
				if (!Util.isNull(level_url)) {
					holder.level_iv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(level_url,
							holder.level_iv, options);
				} else {
					holder.level_iv.setVisibility(View.GONE);
				}
			// Sets the collect icon from the state at bind time; the listener on imageview_more
			// refreshes it again each time the popup opens.
			if(status.getIsFav()==1){
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_collected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
				holder.collect.setCompoundDrawables(drawable, null, null, null);
			}else{
				Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_uncollected);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
				holder.collect.setCompoundDrawables(drawable, null, null, null);	
			}
				holder.collect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles: a favourited post (1) requests 0, and any other value requests
						// 1, using the list index captured at bind time.
						int _IsFav = list.get(position - 1).getIsFav();
						if(_IsFav==1){
							setFav(0,position-1);
						}else{
							setFav(1,position-1);
						}
						popupWindow.dismiss();
					}
				});
				// Cleared first because the text below is built with append, and a recycled row
				// would otherwise keep the previous post's text.
				holder.content.setText("");
				holder.tag.setVisibility(View.GONE);
				if (status.getTags().length() != 0) {
					holder.tag.setVisibility(View.VISIBLE);
					holder.tag.setText(status.getTags());
				}

				// Replaces the four characters "icon" with the post_fine bitmap through an
				// ImageSpan, followed by a space, before the post text.
				if (status.getCType() != 0) { // 最佳内容
					Bitmap b = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.post_fine);
					ImageSpan imgSpan = new ImageSpan(context, b);
					SpannableString spanString = new SpannableString("icon");
					spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.content.append(spanString);
					holder.content.append(" ");
				}
				holder.content.append(status.getText());
				// Looked up on every bind because the holder does not cache this view.
				TextView pic_num_tv = (TextView) convertView.findViewById(R.id.pic_num_tv);
				// Cancelling pending loads and clearing the images stops a recycled row from
				// showing pictures that belong to the previous post.
				ImageLoader.getInstance().cancelDisplayTask(holder.img2);
				ImageLoader.getInstance().cancelDisplayTask(holder.img3);
				ImageLoader.getInstance().cancelDisplayTask(holder.img4);
				holder.img2.setImageDrawable(null);
				holder.img3.setImageDrawable(null);
				holder.img4.setImageDrawable(null); // 回复数
				holder.reply_num.setText(status.getComments_count() + "");
				// 多张图片处理
				if (status.getPicNum() > 3) {
					// Only three thumbnails fit, so the total is shown above three pictures: five
					// pictures show "共5张".
					pic_num_tv.setVisibility(View.VISIBLE);
					pic_num_tv.setText("共" + status.getPicNum() + "张");
				} else {
					pic_num_tv.setVisibility(View.GONE);
				}
				String[] bmiddle_pic = status.getBmiddle_pic();
				holder.multiple_line.setVisibility(View.GONE);
				if (bmiddle_pic != null && bmiddle_pic.length > 0) {
					holder.multiple_line.setVisibility(View.VISIBLE);
					// Only the first three URLs are shown; later ones are ignored, and a null or
					// empty URL leaves its slot sized but blank.
					for (int i = 0; i < bmiddle_pic.length; i++) {
						if (i == 0) {
							setParams(holder.img2);
							String url2 = bmiddle_pic[i];
							if (url2 != null && !url2.equals("")) {
								ImageLoader.getInstance().displayImage(url2,
										holder.img2, options);
							}
						} else if (i == 1) {
							setParams(holder.img3);
							String url3 = bmiddle_pic[i];
							if (url3 != null && !url3.equals("")) {
								ImageLoader.getInstance().displayImage(url3,
										holder.img3, options);
							}
						} else if (i == 2) {
							setParams(holder.img4);
							String url4 = bmiddle_pic[i];
							if (url4 != null && !url4.equals("")) {
								ImageLoader.getInstance().displayImage(url4,
										holder.img4, options);
							}
						}
					}
				}
				ImageLoader.getInstance().displayImage(
						status.getUser().getProfile_image_url(),
						holder.user_avatar, avataroptions);
				// userColor 1 selects the highlight name colour; every other value uses the grey
				// one.
				if (status.getUser().getUserColor() == 1) {
					holder.userName.setTextColor(context.getResources()
							.getColor(R.color.color_username1));
				} else {
					holder.userName.setTextColor(context.getResources()
							.getColor(R.color.color_666666));
				}
				holder.userName.setText(status.getUser().getScreen_name());
				holder.like_num.setText(status.getFavorite_count() + "");
			}
		}
		return convertView;
	}

	/**
	 * Makes a square thumbnail one third of the screen width minus 70dp, less 5px: with width 1080
	 * and density 3, (1080 - 210) / 3 - 5 = 285px per side.
	 */
	private void setParams(ImageView iv) {
		LayoutParams para;
		para = iv.getLayoutParams();
		para.height = (width - Util.dip2px(context, 70)) / 3 - 5;
		para.width = para.height;
		iv.setLayoutParams(para);
	}

	class ViewHolder {
		TextView content, userName, createTime, reply_num, like_num, tag;
		ImageView gender;
		ImageView img1, img2, img3, img4, imageview_more, user_avatar,
				level_iv;
		LinearLayout multiple_line;
		RelativeLayout rl_imageMore;
		Button share;
		Button collect;
	}

	/**
	 * Returns 0 for the header, 1 for type-2 posts, and 2 or 3 for normal posts depending on
	 * whether circle's topic list is "1"; types 2 and 3 inflate the same layout, and all values
	 * must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return list.get(position - 1).getStatusType() == 2 ? 1
					: "1".equals(circle.getTopiclist()) ? 2 : 3; // status为主题帖，与普通帖子视图不相同，必须对应
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Sends uid, tab set to the action ("Follow" or "Unfollow") and gid; state changes only when
	 * the response's Code parses to 100, while other codes, parse errors and network failures
	 * leave everything as it was.
	 */
	private void editCircle(final String action, String id,
			final ImageView imageView) {
		RequestParams params = new RequestParams();
		params.put("uid", Util.getUid(context));
		params.put("tab", action);
		params.put("gid", id);
		client.post("http://w.appserver.example/port.php/MemberCenter/setGroupFollowUnfollowInsert", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							// Code arrives as a string and is parsed; a non-numeric value is
							// caught as NumberFormatException and ignored.
							if (Integer.parseInt(jsonObject.getString("Code")) == 100) {
								if ("Follow".equals(action)) {
									// The stored follow state changes first so the header's next
									// click opens the right branch; the broadcasts and needUpdate
									// then tell other screens to refresh.
									circle.setIsFollow(1);
									Intent intent = new Intent(
											"attention_changed");
									intent.putExtra("isAttention", true);
									context.sendBroadcast(intent);
									// The handler message, not a direct call, updates add_iv1, so
									// the icon changes on the handler's thread.
									handler.sendEmptyMessage(1);

								} else {
									circle.setIsFollow(0);
									handler.sendEmptyMessage(0);
									Intent intent = new Intent(
											"attention_changed");
									intent.putExtra("isAttention", false);
									context.sendBroadcast(intent);
								}
								context.sendBroadcast(new Intent(
										"send_msg_success"));
								AllCircleActivity.needUpdate = true;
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
		 * Shows the share dialog, then anchors its window to the bottom at full screen width.
		 */
		private void showShareDialog() {
			ShareDialog sd = new ShareDialog(context,R.style.dialogTheme);
			sd.show();
			WindowManager.LayoutParams lp = sd.getWindow().getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.width = Util.GetScreenWidth(context);
			sd.getWindow().setAttributes(lp);
		}
	
	 /**
	  * position here is already a list index, not an adapter position; the request sends ctype
	  * "1", tid as the post id, and tab YesFav or NoFav.
	  */
	 private void setFav(final int isFav, final int position) {
			Status status=list.get(position);
			RequestParams params = new RequestParams();
			params.put("uid", Util.getUid(context));
			params.put("ctype", "1");
			params.put("tid",status.getId());
			if (isFav == 1) {
				params.put("tab", "YesFav");
			} else {
				params.put("tab", "NoFav");
			}
			client.post("http://w.appserver.example/port.php/MemberCenter/setUserFavInsert", params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseString);
								if (Integer.parseInt(jsonObject.getString("Code")) == 100) {
									if (isFav == 1) {
										// Only the model changes; the collect icon is redrawn when
										// the popup reopens or the row rebinds.
										list.get(position).setIsFav(1);
									} else {
										list.get(position).setIsFav(0);
									}
								}else{
									// Any code other than 100 shows a short failure toast and
									// leaves isFav unchanged.
									Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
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
}
