/*
 * Full data of one thread: strings plus three nested values, namely the author's UserGroup, the
 * Topic the thread belongs to, and its Attachment pictures. Flags and type codes are text, so
 * checks must use equals on strings such as "1" or "0" rather than comparing booleans. Counts such
 * as views, praise, replies and stickcount are also strings and must be parsed before any
 * arithmetic. Any field never set is null. Nothing here keeps related fields in step, such as tpid
 * and topic, or a flag and its count.
 */
package com.sylenex.model.entity;

import java.util.List;
import com.sylenex.bean.entity.Topic;

/**
 * 帖子正文。threadType is group, topic or activity; tpid is "0" when the thread has no topic.
 * utpraise, ulisten and ufav are "1" when the user has praised the thread, listens to its
 * author or has it in favourites.
 */
public class ThreadContent {

	private String atpid;
	private String threadType;
	private String unickname;
	private String gid;
	private String gtitle;
	private String sharethreadurl;
	private String content;
	private String views;
	private String avatar;
	private String uexploit;
	/**
	 * The author's level images, or null when not set.
	 */
	private UserGroup userGroup;
	/**
	 * addtime and lasttime are separate text times, and neither is parsed here.
	 */
	private String addtime;
	private String tpid;
	/**
	 * Set independently of tpid. Nothing in this class ties the two together.
	 */
	private Topic topic;
	/**
	 * Pictures of the thread, or null when none were set.
	 */
	private List<Attachment> attachment;
	/**
	 * A count held as text, which utpraise does not update.
	 */
	private String praise;
	private String replies;
	private String utpraise;
	private String ulisten;
	private String uid;
	private String ufav;
	private String stickcount;
	private String title;
	private String id;
	private String lasttime;
	private String forumtype;

	public String getAtpid() {
		return atpid;
	}

	public void setAtpid(String atpid) {
		this.atpid = atpid;
	}

	public String getThreadType() {
		return threadType;
	}

	public void setThreadType(String threadType) {
		this.threadType = threadType;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGtitle() {
		return gtitle;
	}

	public void setGtitle(String gtitle) {
		this.gtitle = gtitle;
	}

	public String getSharethreadurl() {
		return sharethreadurl;
	}

	public void setSharethreadurl(String sharethreadurl) {
		this.sharethreadurl = sharethreadurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUexploit() {
		return uexploit;
	}

	public void setUexploit(String uexploit) {
		this.uexploit = uexploit;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getUtpraise() {
		return utpraise;
	}

	/**
	 * Changes only the flag. Code that toggles a praise must update the praise count separately.
	 */
	public void setUtpraise(String utpraise) {
		this.utpraise = utpraise;
	}

	public String getUlisten() {
		return ulisten;
	}

	public void setUlisten(String ulisten) {
		this.ulisten = ulisten;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUfav() {
		return ufav;
	}

	/**
	 * Changes only the flag. No other field here tracks favourites.
	 */
	public void setUfav(String ufav) {
		this.ufav = ufav;
	}

	public String getStickcount() {
		return stickcount;
	}

	public void setStickcount(String stickcount) {
		this.stickcount = stickcount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getForumtype() {
		return forumtype;
	}

	public void setForumtype(String forumtype) {
		this.forumtype = forumtype;
	}
}
