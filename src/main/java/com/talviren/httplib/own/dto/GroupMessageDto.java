/*
 * Carries one chat message in a group: who posted it, when, and its payload, which messageType
 * marks as text, image, amr recording or video. Voice, cover and text fields sit side by side. The
 * class does not check that the filled fields match the type, and it has no logic beyond its
 * accessors.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class GroupMessageDto implements Serializable {
    private long addTime;//	发言时间戳
    private String content;//	文本内容
    private String coverImg;//	录音封面
    private String from;//	消息来源
    /**
     * An int here, while GroupDto holds groupId as a long, so a GroupDto id above 2,147,483,647
     * cannot fit in this field without a narrowing cast.
     */
    private int groupId;//	群id
    private String headImgUrl;//	头像组
    private int messageId;//	主键
    /**
     * Branch on this single-letter code with equals, for example "A".equals(messageType) before
     * reading voiceUrl and voiceLength.
     */
    private String messageType;//	消息类型，T表示文本，P表示图片，A表示 amr 录音，V表示视频
    private int userId;//	发布者ID
    /**
     * Primitive int, so it reads 0 for non-voice messages unless it has been set.
     */
    private int voiceLength;//	录音时长
    private String voiceUrl;//	录音地址
    /**
     * Kept alongside userId, and the class does not keep the two in step.
     */
    private  String nickName;//发布者昵称

    public long getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getFrom() {
        return from;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUserId() {
        return userId;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }
}
