package com.velnelor.xinyu.model.bean;

import com.velnelor.xinyu.model.AdModel;
import com.velnelor.xinyu.model.respBean.IBean;

import java.util.List;

/**
 * The apps of the app/list answer.
 */
public class AppListBean implements IBean {

	private List<AdModel> apps;

	public List<AdModel> getApps() {
		return apps;
	}

}
