/*
 * Response carrying a VersionModel, which has no fields, besides code and message.
 */
package com.velnelor.xinyu.model.respBean;

import com.velnelor.xinyu.model.VersionModel;

/**
 * 类说明：版本更新请求返回信息类
 */
public class VersionRespBean extends BaseRespBean {

	private VersionModel version;

	public VersionModel getVersion() {
		return version;
	}

}
