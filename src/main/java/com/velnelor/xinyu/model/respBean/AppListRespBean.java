/*
 * Response whose app field wraps the app list, besides code and message.
 */
package com.velnelor.xinyu.model.respBean;

import com.velnelor.xinyu.model.bean.AppListBean;

public class AppListRespBean extends BaseRespBean {

	private AppListBean app;

	public AppListBean getApp() {
		return app;
	}
}
