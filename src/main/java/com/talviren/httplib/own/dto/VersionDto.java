/*
 * Describes one app release for updating as a serializable bean with plain accessors and no
 * checks. It holds the id, force flag, name, version number, download URL, notes, platform,
 * package name, date and package size.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

/**
 * 版本更新
 */
public class VersionDto implements Serializable {

    /**
     * Every field is boxed or a String, so each is null until set. Compare versionNo by value with
     * equals or intValue, since == on two Integer objects compares references.
     */
    private Integer versionId;
    //是否强制升级
    private String isForce;
    //版本名称
    private String versionName;
    //版本升级号
    private Integer versionNo;
    //升级地址
    private String versionUrl;
    //升级内容
    private String versionDesc;
    //平台
    private String platform;
    //包名
    private String packageName;
    //更新日期
    private  Long versionDate;
    //安装包大小
    private Long size;

    /**
     * Returns the force flag as text; the code does not fix which strings mean a forced update.
     */
    public String getIsForce() {
        return isForce;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Returns the size as given, with no unit fixed in the code, and null when unset.
     */
    public Long getSize() {
        return size;
    }

    public Long getVersionDate() {
        return versionDate;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public Integer getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Returns the boxed number; unboxing it in arithmetic or a comparison throws
     * NullPointerException when unset.
     */
    public Integer getVersionNo() {
        return versionNo;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setIsForce(String isForce) {
        this.isForce = isForce;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setVersionDate(Long versionDate) {
        this.versionDate = versionDate;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionNo(Integer versionNo) {
        this.versionNo = versionNo;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }
}
