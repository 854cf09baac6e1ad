/*
 * Empty marker interface with no members.
 */
package com.velnelor.xinyu.model.respBean;

public interface IBean {
}
