package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.GroupDto;
import java.util.List;

/**
 * The intercom groups the user belongs to.
 */
public class GroupListResponse extends BaseResponse {
    private List<GroupDto> groupList;

    public List<GroupDto> getGroupList() {
        return groupList;
    }
}
