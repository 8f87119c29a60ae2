/*
 * Holds one post under a topic: ids, author, counters, times, text, attachments and the Topic it
 * belongs to. Java serialization writes every non-transient field. The Attachment list and the
 * Topic must therefore be serializable too, or writing the post fails with
 * NotSerializableException.
 */
package com.sylenex.bean.entity;

import com.sylenex.model.entity.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * 话题下的一个帖子。Serializable because a new post goes back as the "topicDetail" extra.
 */
public class TopicDetail implements Serializable {

	private String id;
	/**
	 * tpid sits beside the topic field, and nothing here keeps it equal to that topic's id.
	 */
	private String tpid;
	private String uavatar;
	/**
	 * picnum is stored separately from attachment and is never recomputed from the list's size, so
	 * the two can differ if only one is changed.
	 */
	private String picnum;
	private String threadUserFav;
	/**
	 * The viewer's fav and praise states are strings, so tests on them compare text. Null means
	 * the value was never set.
	 */
	private String threadUserPraise;
	/**
	 * praise and replies are counts stored as text. Bumping one means parsing it, adding one and
	 * storing the string back: "4" becomes "5". A null or non-numeric value fails at the parse
	 * step.
	 */
	private String praise;
	private String replies;
	private String addtime;
	private String lasttime;
	private String uid;
	private String unickname;
	private String content;
	private String type;
	private String sharethreadurl;
	/**
	 * Held by reference. The getter returns the same list, so edits to it change this post.
	 */
	private List<Attachment> attachment;
	/**
	 * Held by reference. Serialization copies the Topic along with the post, so a deserialized
	 * post carries its own Topic instance, not the sender's.
	 */
	private Topic topic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getUavatar() {
		return uavatar;
	}

	public void setUavatar(String uavatar) {
		this.uavatar = uavatar;
	}

	public String getPicnum() {
		return picnum;
	}

	public void setPicnum(String picnum) {
		this.picnum = picnum;
	}

	public String getThreadUserFav() {
		return threadUserFav;
	}

	public void setThreadUserFav(String threadUserFav) {
		this.threadUserFav = threadUserFav;
	}

	public String getThreadUserPraise() {
		return threadUserPraise;
	}

	public void setThreadUserPraise(String threadUserPraise) {
		this.threadUserPraise = threadUserPraise;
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

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUnickname() {
		return unickname;
	}

	public void setUnickname(String unickname) {
		this.unickname = unickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSharethreadurl() {
		return sharethreadurl;
	}

	public void setSharethreadurl(String sharethreadurl) {
		this.sharethreadurl = sharethreadurl;
	}

	public List<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}
}
