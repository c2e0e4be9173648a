/*
 * Summarizes one chat group: its id and name, avatar, latest message, new-message count, owner
 * flag and linked device id. Ids, times and counts are longs that read 0 when unset, whereas
 * GroupMessageDto keeps groupId as an int.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class GroupDto implements Serializable {
    private long groupId;//	主键
    private String groupName;//	群名称
    private String headImgUrl;//	头像组
    /**
     * A long timestamp, so comparing two groups by this value orders them by their last update.
     */
    private long updateTime;//更新时间戳
    private String lastMsg;//	群聊天的最后一条消息
    /**
     * Reads zero both when there are no new messages and when the field was never filled.
     */
    private long newMsgCount;//新消息计数。
    /**
     * Y marks the group owner; test it with "Y".equals(isMaster).
     */
    private String isMaster;//	Y为群主，N为成员
    private String fogdeviceid;//	设备ID

    public String getFogdeviceid() {
        return fogdeviceid;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public long getNewMsgCount() {
        return newMsgCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setFogdeviceid(String fogdeviceid) {
        this.fogdeviceid = fogdeviceid;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setNewMsgCount(long newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
