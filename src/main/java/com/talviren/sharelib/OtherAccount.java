/*
 * Holds a third-party user profile, filled in by ParseOtherUser, and implements Parcelable so it
 * can be placed in an Intent or Bundle. writeToParcel and the Parcel constructor handle all eleven
 * fields as strings in one fixed sequence, and CREATOR rebuilds instances from that stream. Any
 * field may be null; writeString and readString carry nulls through unchanged.
 */
package com.talviren.sharelib;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherAccount implements Parcelable {
    /**
     * ParseOtherUser fills this from the Weibo id, from the caller's openId for QQ, and from the
     * openid for WeChat.
     */
    private String userId;
    private String openId;
    private String unionId;
    private String otherType;
    private String userName;
    private String country;
    private String city;
    private String province;
    private String gender;
    private String headImg;
    private String qqUserId;

    public OtherAccount() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getGender() {
        return gender;
    }


    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserName() {
        return userName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;

    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Lists all eleven fields, printing any unset field as null.
     */
    @Override
    public String toString() {
        return "OtherAccount{" +
                "userId='" + userId + '\'' +
                ", openId='" + openId + '\'' +
                ", unionId='" + unionId + '\'' +
                ", otherType='" + otherType + '\'' +
                ", userName='" + userName + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", gender='" + gender + '\'' +
                ", headImg='" + headImg + '\'' +
                ", qqUserId='" + qqUserId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, because
        // fields are positional. For example, swapping the country and city writes would put the
        // city into country on the receiving side.
        dest.writeString(this.userId);
        dest.writeString(this.otherType);
        dest.writeString(this.userName);
        dest.writeString(this.country);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.gender);
        dest.writeString(this.headImg);
        dest.writeString(this.qqUserId);
        dest.writeString(this.unionId);
        dest.writeString(this.openId);
    }

    /**
     * Reads the fields in the same sequence writeToParcel used. A new field must be added at the
     * same position in both methods.
     */
    protected OtherAccount(Parcel in) {
        this.userId = in.readString();
        this.otherType = in.readString();
        this.userName = in.readString();
        this.country = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.gender = in.readString();
        this.headImg = in.readString();
        this.qqUserId = in.readString();
        this.unionId = in.readString();
        this.openId = in.readString();
    }

    /**
     * Android requires this public static field to recreate Parcelable objects; newArray supplies
     * correctly typed arrays.
     */
    public static final Creator<OtherAccount> CREATOR = new Creator<OtherAccount>() {
        @Override
        public OtherAccount createFromParcel(Parcel source) {
            return new OtherAccount(source);
        }

        @Override
        public OtherAccount[] newArray(int size) {
            return new OtherAccount[size];
        }
    };
}
