/*
 * Maps a user's profile to the t_user_info table through xUtils annotations, with each field bound
 * to a column of the same name, and also serves as a serializable object. It holds account ids,
 * phone and profile data, a token, counters, third-party account data, a gold balance, and a radio
 * id and status. Accessors store and return values unchanged, and toString prints all seventeen
 * fields for logging.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_user_info")
public class UserInfoDto implements Serializable {
    /**
     * Marked as the id column with autoGen=false, unlike MusicDto, so the key is taken from this
     * field rather than generated. Set it before saving, since an unset id is 0 like any other
     * value.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private int id;
    /**
     * Kept apart from id; nothing here ties the two together, so code that needs them equal must
     * set both.
     */
    @Column(name = "userId")
    private int userId;
    @Column(name = "phone")
    private String phone;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "headImgUrl")
    private String headImgUrl;
    @Column(name = "gender")
    private String gender;
    @Column(name = "level")
    private int level;
    /**
     * Kept as text with no format checked; gender is handled the same way.
     */
    @Column(name = "birthday")
    private String birthday;
    /**
     * Stored in the table with the rest of the profile, so saving or printing this object includes
     * it.
     */
    @Column(name = "token")
    private String token;

    @Column(name = "radioStatus")
    private String radioStatus;
    /**
     * The three counters are primitive ints, so an unset count reads as 0, the same as a real
     * zero.
     */
    @Column(name = "subscibeCount")
    private int subscibeCount;
    @Column(name = "collectCount")
    private int collectCount;
    @Column(name = "historyCount")
    private int historyCount;
    /**
     * thirdId and thirdType are both plain strings stored as given; a null in either stays null.
     */
    @Column(name = "thirdId")
    private String thirdId;
    @Column(name = "thirdType")
    private String thirdType;
    /**
     * A double, so balances in binary floating point can be inexact, as with the prices in
     * MusicDto.
     */
    @Column(name = "gold")
    private double gold;
    /**
     * Primitive int, so 0 stands for both no radio and an unset value; radioStatus is a separate
     * text column.
     */
    @Column(name = "radioId")
    private int radioId;


    public String getBirthday() {
        return birthday;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public String getGender() {
        return gender;
    }

    public double getGold() {
        return gold;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public int getRadioId() {
        return radioId;
    }

    public String getRadioStatus() {
        return radioStatus;
    }

    public int getSubscibeCount() {
        return subscibeCount;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getThirdType() {
        return thirdType;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGold(double gold) {
        this.gold = gold;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public void setRadioStatus(String radioStatus) {
        this.radioStatus = radioStatus;
    }

    public void setSubscibeCount(int subscibeCount) {
        this.subscibeCount = subscibeCount;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "UserInfoDto{" +
                "id=" + id +
                ", userId=" + userId +
                ", phone='" + phone + '\'' +
                ", nickName='" + nickName + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", gender='" + gender + '\'' +
                ", level=" + level +
                ", birthday='" + birthday + '\'' +
                ", token='" + token + '\'' +
                ", radioStatus='" + radioStatus + '\'' +
                ", subscibeCount=" + subscibeCount +
                ", collectCount=" + collectCount +
                ", historyCount=" + historyCount +
                ", thirdId='" + thirdId + '\'' +
                ", thirdType='" + thirdType + '\'' +
                ", gold=" + gold +
                ", radioId=" + radioId +
                '}';
    }
}
