package com.velnelor.xinyu.model.bean;

import com.velnelor.xinyu.model.respBean.IBean;

/**
 * Has no fields or methods and only carries the IBean type.
 */
public class AudioListBean implements IBean {

}
