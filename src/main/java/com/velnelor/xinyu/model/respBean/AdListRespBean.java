/*
 * Response carrying a list of ads along with the base code and message.
 */
package com.velnelor.xinyu.model.respBean;

import com.velnelor.xinyu.model.AdModel;

import java.util.List;

public class AdListRespBean extends BaseRespBean {

	private List<AdModel> ads;

	public List<AdModel> getAds() {
		return this.ads;
	}

}
