/*
 * Serializable public-field profile of an account, covering identity, contact data, avatar, status
 * and type codes, level and experience, location, and social and sign-in counters. No
 * serialVersionUID is declared, so Java serialization computes a default one from the class shape,
 * and adding or removing fields changes it.
 */
package com.vallator.tdraccount.sdk.entity;

import java.io.Serializable;

public class User implements Serializable {

    public String address;
    public String birthday;
    public String phone;
    public String remark;
    public String remark1;
    public String headpic;
    /**
     * 头像照片文件
     */
    public String headpicFile;
    public String username;
    public String userId;
    public String selfItd;
    /**
     * 用户状态值
     */
    public int userStatus;

    public int userType;
    /**
     * 用户注册时间
     */
    public String createTime;
    /**
     * 昵称
     */
    public String nickname;

    /**
     * 等级
     */
    public int level;

    public int exp;

    /**
     * 等级描述
     */
    public String levelDesc;

    public String zodiacNo;

    public String currentRecordId;

    public String locationAddress;
    /**
     * Coordinates are held as text, with no parsing or range check in this class.
     */
    public String locationLongitude;
    public String locationLatitude;
    public int articleTotal;

    /**
     * 关注数
     */
    public int focusCount;

    /**
     * 被关注数
     */
    public int fansCount;

    /**
     * Held as a string, like createTime, rather than as a date type.
     */
    public String signDate;

    public int signCount;

    public int priceCount;
}
