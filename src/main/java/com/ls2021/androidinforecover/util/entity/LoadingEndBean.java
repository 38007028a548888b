/*
 * Empty marker type; LoadingEndViewBinder renders each instance with the item_loading_end layout.
 */
package com.ls2021.androidinforecover.util.entity;

public class LoadingEndBean {
}
