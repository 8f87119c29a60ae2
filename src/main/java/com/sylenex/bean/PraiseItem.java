/*
 * Plain record of one praise: who gave it (name, uid, head image), when, and the tid of the item
 * it refers to. The web and addtime values are set only through their setters.
 */
package com.sylenex.bean;

public class PraiseItem{
	private String name;
	private String uid;
	private String time;
	private String headImg;
	private String tid;
	private String mWeb;
	private String addtime;
	
	public PraiseItem(){
		
	}
	
	/**
	 * The date argument is stored in the field time, which getDate and setDate also read and
	 * write.
	 */
	public PraiseItem(String name, String uid, String date, String headImg,
			String _tid) {
		this.name = name;
		this.uid = uid;
		this.time = date;
		this.headImg = headImg;
		this.tid = _tid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return time;
	}

	public void setDate(String date) {
		this.time = date;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getWeb() {
		return mWeb;
	}

	public void setWeb(String _mWeb) {
		mWeb = _mWeb;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
