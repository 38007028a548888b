/*
 * Holds one user's profile, account, balance, level and bank details as strings, and is
 * serializable so a whole instance can be passed or stored in one piece. Fields are public and
 * also have getter/setter pairs. Most getters return the field as is, but the coin and red-packet
 * getters turn missing values into "0" and write that back to the field. Bank fields start as
 * empty strings and the rest start as null.
 */
package com.ls2021.androidinforecover.util.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class UserEntity implements Serializable {
    public String face;
    /**
     * 用户名
     */
    public String nickName;
    /**
     * 性别
     */
    public String gender;
    /**
     * 用户账号(手机号)
     */
    public String userName;

    /**
     * 用户 token
     */
    public String token;
    /**
     * 用户状态
     */
    public String state;
    /**
     * 用户金币
     */
    public String coins;

    /**
     * 用户红包
     */
    public String redpacket;
    /**
     * 用户等级
     */
    public String levelname;
    /**
     * 用户经验值
     */
    public String experience;
    /**
     * 用户最大经验值
     */
    public String maxexperience;
    /**
     * 银行名
     */
    public String bankname = "";
    /**
     * 银行卡号
     */
    public String bankno = "";
    /**
     * 户主名
     */
    public String bankuser = "";

    /**
     * 佣金
     */
    public String commission;

    /**
     * Lists every field except the three bank fields. Because it reads the fields directly, coins
     * and redpacket appear as stored, for example null before a getter has normalized them and "0"
     * afterwards.
     */
    @Override
    public String toString() {
        return "UserEntity{" +
                "face='" + face + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                ", userName='" + userName + '\'' +
                ", token='" + token + '\'' +
                ", state='" + state + '\'' +
                ", coins='" + coins + '\'' +
                ", redpacket='" + redpacket + '\'' +
                ", levelname='" + levelname + '\'' +
                ", experience='" + experience + '\'' +
                ", maxexperience='" + maxexperience + '\'' +
                ", commission='" + commission + '\'' +
                '}';
    }

    public String getBankname() {
        return bankname;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getBankno() {
        return bankno;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public String getBankuser() {
        return bankuser;
    }

    public void setBankuser(String bankuser) {
        this.bankuser = bankuser;
    }

    /**
     * Treats null and the literal text "null" alike: both become "", then any empty value becomes
     * "0", and the result is stored back into coins. So "null" yields "0" and "15" comes back
     * unchanged. A single space is not empty and passes through. Calling this getter therefore
     * changes what toString later prints.
     */
    public String getCoins() {
        if (coins == null || "null".equals(coins))
            coins = "";
        if (TextUtils.isEmpty(coins))
            coins = "0";
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    /**
     * Same normalization as getCoins, applied to redpacket and stored back into the field.
     */
    public String getRedpacket() {
        if (redpacket == null || "null".equals(redpacket))
            redpacket = "";
        if (TextUtils.isEmpty(redpacket))
            redpacket = "0";
        return redpacket;
    }

    public void setRedpacket(String redpacket) {
        this.redpacket = redpacket;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getMaxexperience() {
        return maxexperience;
    }

    public void setMaxexperience(String maxexperience) {
        this.maxexperience = maxexperience;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
