/*
 * Empty marker type; VipHeadViewBinder renders each instance with layout_vip_pay_header.
 */
package com.ls2021.androidinforecover.util.entity;

public class VipHeadEntity {
}
