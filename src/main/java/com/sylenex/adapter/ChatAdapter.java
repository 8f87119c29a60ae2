/*
 * Binds an Easemob conversation to the private chat list. loadMessages fetches the conversation
 * for chatUser's other id and keeps its message list; the constructor calls it once, and refresh
 * and refreshSelectLast call it again before redrawing. Each message maps to one of four view
 * types, by direction and by whether it is a picture, each with its own layout. Avatars and
 * pictures load through ImageLoader with separate placeholder options.
 */
package com.sylenex.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylenex.R;
import com.sylenex.activity.PrivateChatActivity;
import com.sylenex.model.chat.ChatUser;
import com.sylenex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信会话的消息列表（环信）：对方的消息在左边，自己的在右边，文字或图片，头像来自 ChatUser。The messages
 * are read from the conversation with chatUser's other id each time the list is refreshed, oldest
 * first, and what is shown counts as read. Pictures are a third of the screen wide.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * These values must stay 0 to 3, because getViewTypeCount returns 4 and a list requires every
	 * type to be below that count.
	 */
	private static final int TYPE_TEXT_RECEIVED = 0;
	private static final int TYPE_IMAGE_RECEIVED = 1;
	private static final int TYPE_TEXT_SENT = 2;
	private static final int TYPE_IMAGE_SENT = 3;

	private PrivateChatActivity activity;
	private ChatUser chatUser;
	private int imageSize;
	/**
	 * Starts empty but is replaced by the conversation's own list on every load.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions imageOptions;

	public ChatAdapter(PrivateChatActivity activity, ChatUser chatUser, int screenWidth) {
		this.activity = activity;
		this.chatUser = chatUser;
		// With a 1080-pixel screen, pictures are 360 pixels square.
		this.imageSize = screenWidth / 3;
		// Avatars show the default male picture while loading, for an empty URI and on failure.
		// They are decoded as RGB_565, which uses two bytes per pixel instead of four.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_male)
				.showImageForEmptyUri(R.drawable.ic_default_male)
				.showImageOnFail(R.drawable.ic_default_male).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Message pictures show the loading drawable in all three cases and keep the library's
		// default bitmap configuration.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.detail_loading)
				.showImageForEmptyUri(R.drawable.detail_loading)
				.showImageOnFail(R.drawable.detail_loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		// Loading here makes getCount correct before the list first asks for rows.
		loadMessages();
	}

	private void loadMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversationByType(chatUser.getOtherId(),
				EMConversation.EMConversationType.Chat);
		// Marking happens on every load, so a refresh while the chat is open also clears messages
		// that arrived in the meantime.
		conversation.markAllMessagesAsRead();
		messages = conversation.getAllMessages();
	}

	/**
	 * 重新读取会话消息并刷新列表
	 */
	public void refresh() {
		loadMessages();
		// Because messages is reassigned, the list must be notified to read the new size and rows.
		notifyDataSetChanged();
	}

	/**
	 * 刷新列表并滚到最后一条消息
	 */
	public void refreshSelectLast() {
		refresh();
		// The list's refresh header is row 0, so the last message is at getCount().
		activity.listView.setSelection(getCount());
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A received picture gives 1 and a sent text gives 2; any message that is not an image
		// counts as text.
		EMMessage message = messages.get(position);
		boolean image = message.getType() == EMMessage.Type.IMAGE;
		if (message.direct == EMMessage.Direct.RECEIVE) {
			return image ? TYPE_IMAGE_RECEIVED : TYPE_TEXT_RECEIVED;
		}
		return image ? TYPE_IMAGE_SENT : TYPE_TEXT_SENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EMMessage message = messages.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		// The layout is chosen only when a row is inflated. A recycled convertView already has its
		// type's layout, because the list recycles rows per view type.
		if (convertView == null) {
			int layout;
			switch (type) {
			case TYPE_TEXT_RECEIVED:
				layout = R.layout.chat_item_left;
				break;
			case TYPE_IMAGE_RECEIVED:
				layout = R.layout.chat_item_left1;
				break;
			case TYPE_TEXT_SENT:
				layout = R.layout.chat_item_right;
				break;
			default:
				layout = R.layout.chat_item_right1;
				break;
			}
			// Inflating with a null parent means the root layout parameters from the row's XML are
			// not applied.
			convertView = LayoutInflater.from(activity).inflate(layout, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.datetime);
			holder.head = (ImageView) convertView.findViewById(R.id.icon);
			holder.msg = (TextView) convertView.findViewById(R.id.textView2);
			holder.pic = (ImageView) convertView.findViewById(R.id.imageView2);
			// pic is null in layouts without an imageView2 view; where it exists, it is forced to
			// the square picture size.
			if (holder.pic != null) {
				holder.pic.getLayoutParams().width = imageSize;
				holder.pic.getLayoutParams().height = imageSize;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Time, avatar and body are set on every bind, since a recycled row still shows the
		// previous message's values.
		holder.time.setText(AppUtils.ParseDate(message.getMsgTime()));
		// Received messages show the other user's picture and sent ones show the user's own.
		String avatar = message.direct == EMMessage.Direct.RECEIVE ? chatUser.getOtherPic() : chatUser.getMyPic();
		ImageLoader.getInstance().displayImage(avatar, holder.head, avatarOptions);
		if (message.getType() == EMMessage.Type.IMAGE) {
			ImageMessageBody body = (ImageMessageBody) message.getBody();
			// The thumbnail is preferred, then the remote URL. A picture known only locally is
			// loaded as a file URI built from its local path.
			String url = body.getThumbnailUrl() != null ? body.getThumbnailUrl()
					: body.getRemoteUrl() != null ? body.getRemoteUrl() : "file://" + body.getLocalUrl();
			ImageLoader.getInstance().displayImage(url, holder.pic, imageOptions);
		} else {
			holder.msg.setText(((TextMessageBody) message.getBody()).getMessage());
		}
		return convertView;
	}

	/**
	 * Caches the row's views on its tag so findViewById runs only when a row is inflated; views a
	 * layout lacks stay null.
	 */
	class ViewHolder {
		TextView time;
		ImageView head;
		TextView msg;
		ImageView pic;
	}
}
