// Stand-in for the RongCloud IM SDK's io.rong.notification.PushNotificationMessage: a push notice (text and the
// conversation it is about). There is no push service here, so none ever arrives.
package io.rong.notification;

public class PushNotificationMessage {

	private final String pushContent;
	private final String targetId;

	public PushNotificationMessage(String pushContent, String targetId) {
		this.pushContent = pushContent;
		this.targetId = targetId;
	}

	public String getPushContent() {
		return pushContent;
	}

	public String getTargetId() {
		return targetId;
	}
}
