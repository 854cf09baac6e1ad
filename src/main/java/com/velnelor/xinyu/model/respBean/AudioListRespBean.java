/*
 * Response whose audioList field holds one audio list bean with its page and audios.
 */
package com.velnelor.xinyu.model.respBean;

import com.velnelor.xinyu.model.bean.AudioListBean;

public class AudioListRespBean extends BaseRespBean {

	private AudioListBean audioList;

	public AudioListBean getAudioList() {
		return this.audioList;
	}

}
