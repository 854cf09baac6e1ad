package com.velnelor.xinyu.model;

/**
 * 版本信息
 * 
 */
public class VersionModel implements IModel {

}
