/*
 * Data holder for one purchasable plan: id, name, price and duration with getters and setters,
 * plus a public isSelected flag that has no accessor.
 */
package com.ls2021.androidinforecover.util.entity;

/**
 * One VIP plan as the server's pay-specs call sends it; specsMoney is in fen.
 */
public class VipSpecsEntity {
    private String id;
    private String specsName;
    /**
     * 价格(分)
     */
    private int specsMoney;
    /**
     * 有效天数
     */
    private int specsDay;
    /**
     * 是否选中
     */
    public boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSpecsName() {
        return specsName;
    }

    public void setSpecsName(String specsName) {
        this.specsName = specsName;
    }

    /**
     * In fen, so 1990 means 19.90 yuan; AmountUtil.changeF2Y converts the value, given as text, to
     * yuan.
     */
    public int getSpecsMoney() {
        return specsMoney;
    }

    public void setSpecsMoney(int specsMoney) {
        this.specsMoney = specsMoney;
    }

    public int getSpecsDay() {
        return specsDay;
    }

    public void setSpecsDay(int specsDay) {
        this.specsDay = specsDay;
    }
}
