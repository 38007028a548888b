package com.ls2021.androidinforecover.util;

import android.content.Context;

import java.math.BigDecimal;

/**
 * 金额转换
 */
public class AmountUtil {

    /**
     * Fen to yuan with two decimals: "1990" gives "19.90", "66" gives "0.66".
     */
    public static String changeF2Y(Context context, String amount) {
        // The amount must be a whole number of fen; "12.5" leaves three decimals and setScale(2)
        // throws.
        return new BigDecimal(amount).movePointLeft(2).setScale(2).toPlainString();
    }
}
