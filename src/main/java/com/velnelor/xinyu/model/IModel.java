/*
 * Empty marker interface with no members.
 */
package com.velnelor.xinyu.model;

public interface IModel {
}
