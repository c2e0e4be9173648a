/*
 * Wraps a list of GroupUserDto on top of BaseResponse. The stored reference is returned as is, so
 * edits to it change this object's list.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.GroupUserDto;

import java.util.List;

public class MemberListResponse extends BaseResponse {
    private List<GroupUserDto> groupUserList;

    public List<GroupUserDto> getGroupUserList() {
        return groupUserList;
    }

    public void setGroupUserList(List<GroupUserDto> groupUserList) {
        this.groupUserList = groupUserList;
    }
}
