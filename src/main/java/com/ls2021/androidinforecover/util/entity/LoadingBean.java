/*
 * Empty marker type; LoadingViewBinder renders each instance as a loading row.
 */
package com.ls2021.androidinforecover.util.entity;

public class LoadingBean {
}
