// Stand-in for the RongCloud IM SDK's io.rong.message.ImageMessage: a picture message content with its thumbnail,
// local and remote addresses. There is no RongCloud file server here: when sent, the remote address is the
// local one.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {

	private Uri thumUri;
	private Uri localUri;
	private Uri remoteUri;

	private ImageMessage(Uri thumUri, Uri localUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return new ImageMessage(thumUri, localUri);
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public void setLocalUri(Uri localUri) {
		this.localUri = localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(Uri remoteUri) {
		this.remoteUri = remoteUri;
	}

	/** {"imageUri": remote address, "thumUri": thumbnail address} in UTF-8. */
	@Override
	public byte[] encode() {
		// This stub writes only the two addresses. The SDK's ImageMessage also sends the thumbnail
		// itself as Base64 under "content", and the attached user info under "user".
		JSONObject json = new JSONObject();
		try {
			if (remoteUri != null) {
				json.put("imageUri", remoteUri.toString());
			}
			if (thumUri != null) {
				json.put("thumUri", thumUri.toString());
			}
			return json.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(thumUri, flags);
		dest.writeParcelable(localUri, flags);
		dest.writeParcelable(remoteUri, flags);
	}

	public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {

		@Override
		public ImageMessage createFromParcel(Parcel source) {
			ImageMessage message = new ImageMessage(
					(Uri) source.readParcelable(Uri.class.getClassLoader()),
					(Uri) source.readParcelable(Uri.class.getClassLoader()));
			message.remoteUri = source.readParcelable(Uri.class.getClassLoader());
			return message;
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};
}
