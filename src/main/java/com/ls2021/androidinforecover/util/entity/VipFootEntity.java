/*
 * Empty marker type; VipFootViewBinder renders each instance with layout_vip_pay_footer.
 */
package com.ls2021.androidinforecover.util.entity;

public class VipFootEntity {
}
