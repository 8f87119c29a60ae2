/*
 * Carries one coupon or group-buy item for display.
 */
package com.sylenex.bean;

/**
 * 优惠券/团购项。
 */
public class GrouponItem {

	private String id;
	private String title;
	private String icon;
	/**
	 * Both prices are kept as the strings received. Any arithmetic on them, such as originalPrice
	 * minus discountPrice for the saving, needs parsing first and must handle null or non-numeric
	 * text.
	 */
	private String discountPrice;
	private String originalPrice;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
