/*
 * Read-only ad entry with an id, a title, an image URL and a link URL, offered through getters
 * only.
 */
package com.velnelor.xinyu.model;

public class AdModel implements IModel {

	private int adId;

	private String title;

	private String imageUrl;

	private String linkUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getAdId() {
		return adId;
	}

}
