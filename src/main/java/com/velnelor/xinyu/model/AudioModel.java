/*
 * One audio with an id, a name, a main url and an array of alternate urls; only url has a setter.
 */
package com.velnelor.xinyu.model;

public class AudioModel implements IModel {

	private int id;

	private String name;// 音频名称
	private String url;
	private String[] urls;

	public int getId() {
		return id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String[] getUrls() {
		return urls;
	}

}
