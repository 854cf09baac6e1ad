package com.velnelor.xinyu.model.bean;

import com.velnelor.xinyu.model.AudioModel;
import com.velnelor.xinyu.model.respBean.IBean;

import java.util.List;

/**
 * One page of the audio/list answer, 20 audios a page.
 */
public class AudioListBean implements IBean {

	private int page;

	private List<AudioModel> audios;

	public int getPage() {
		return page;
	}

	public List<AudioModel> getAudios() {
		return audios;
	}

}
