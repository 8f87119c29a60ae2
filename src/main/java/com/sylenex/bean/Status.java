/*
 * Data holder for one post: its author, text, reply text, counts, images at three sizes, praising
 * users, tags and several flags stored as ints. It has only accessors and no logic of its own. The
 * no-argument constructor gives the lists and picture arrays empty starting values and the reply
 * text, pid and tags empty strings, so code reading a fresh Status can loop over pictrues, praises
 * and the three picture arrays without null checks. The getters hand out the stored references
 * themselves, so callers that change a returned list or array change this Status.
 */
package com.sylenex.bean;

import java.util.ArrayList;

/**
 * 微博实体类
 */
public class Status {

	private String time;
	private String lastTime;
	private String level_url;
	private String mShare;
	// 微博创建时间
	private String created_at;
	// 微博ID
	private String id;
	/**
	 * Starts as an empty list from the constructor; setPraises replaces the reference outright and
	 * accepts null.
	 */
	private ArrayList<User> praises;
	private ArrayList<Pictrue> pictrues;
	// 微博内容
	private String text;
	private String replytext;
	private String mImage;
	// 判断当前微博是否被当前用户收藏
	private boolean favorited;

	// 微博配图地址
	private String[] thumbnail_pic;
	// 中等图片地址
	private String[] bmiddle_pic;
	// 原始图片地址
	private String[] original_pic;

	// 微博作者的用户信息字段
	private User user;
	// 评论数
	private int comments_count;
	/**
	 * Like comments_count and views_count, this stays 0 unless set, since the constructor does not
	 * touch it.
	 */
	private int favorite_count;
	private int statusType;
	private int cType;
	/**
	 * Set to an empty string both here and in the constructor; it is read and written through
	 * getTags and setTags.
	 */
	private String ctags = "";
	private int views_count;
	private String title;
	private String pid = "";
	private String gtitle;
	private int picNum;
	private String gid;

	/**
	 * These four int flags all default to 0, and no check here limits them to 0 or 1.
	 */
	private int isListener; // 优品是否被收听过
	private int isFav;// 优品是否被收藏
	private int isPraise;// 优品是否被赞过
	private int isWeb;
	/**
	 * Defaults to false and changes only through setDateflag.
	 */
	private boolean dateflag = false; // 为了判断日期
	private int stickcount = 0;// 置顶次数 

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getLevel_url() {
		return level_url;
	}

	public void setLevel_url(String level_url) {
		this.level_url = level_url;
	}

	public String getShare() {
		return mShare;
	}

	public void setShare(String share) {
		mShare = share;
	}

	/**
	 * The picture arrays start with length 0 rather than null, so their length can be read right
	 * away. statusType, cType and picNum are set to 0, the value they already hold by default.
	 */
	public Status() {
		pictrues = new ArrayList<Pictrue>();
		thumbnail_pic = new String[] {};
		bmiddle_pic = new String[] {};
		original_pic = new String[] {};
		statusType = 0;
		cType = 0;
		ctags = "";
		replytext = "";
		pid = "";
		praises = new ArrayList<User>();
		picNum = 0;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		mImage = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns an empty string, not null, until setReplyText is called.
	 */
	public String getReplyText() {

		return replytext;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPid() {

		return pid;
	}

	public void setReplyText(String text) {
		replytext = text;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this Status.
	 */
	public String[] getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String[] thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String[] getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String[] bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String[] getOriginal_pic() {
		return original_pic;
	}

	public void setOriginal_pic(String[] original_pic) {
		this.original_pic = original_pic;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getComments_count() {
		return comments_count;
	}

	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatusType() {
		return statusType;
	}

	public void setStatusType(int statusType) {
		this.statusType = statusType;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getViews_count() {
		return views_count;
	}

	public void setViews_count(int views_count) {
		this.views_count = views_count;
	}

	public String getGtitle() {
		return gtitle;
	}

	public void setGtitle(String gtitle) {
		this.gtitle = gtitle;
	}

	/**
	 * Returns the live list, so adding to it adds to this post's praises.
	 */
	public ArrayList<User> getPraises() {
		return praises;
	}

	public void setPraises(ArrayList<User> praises) {
		this.praises = praises;
	}

	/**
	 * setCType and getCType are the only accessors for the field cType.
	 */
	public void setCType(int _type) {
		cType = _type;
	}

	public int getCType() {
		return cType;
	}

	public void setTags(String _ctags) {
		ctags = _ctags;
	}

	public String getTags() {
		return ctags;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	/**
	 * Returns the live list that the constructor created, unless setPictrues has swapped it for
	 * another list or for null.
	 */
	public ArrayList<Pictrue> getPictrues() {
		return pictrues;
	}

	public void setPictrues(ArrayList<Pictrue> pictrues) {
		this.pictrues = pictrues;
	}

	public int getIsListener() {
		return isListener;
	}

	public void setIsListener(int isListener) {
		this.isListener = isListener;
	}

	public int getIsFav() {
		return isFav;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getIsWeb() {
		return isWeb;
	}

	public void setIsWeb(int isWeb) {
		this.isWeb = isWeb;
	}

	/**
	 * This boolean accessor uses the get prefix rather than is.
	 */
	public boolean getDateflag() {
		return dateflag;
	}

	public void setDateflag(boolean dateflag) {
		this.dateflag = dateflag;
	}

	public int getStickcount() {
		return stickcount;
	}

	public void setStickcount(int stickcount) {
		this.stickcount = stickcount;
	}

}
