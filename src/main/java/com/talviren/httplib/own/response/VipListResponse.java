package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.MemberDto;
import java.util.List;

/**
 * One page of a radio's VIP members.
 */
public class VipListResponse extends BaseResponse {
    private List<MemberDto> memberList;

    public List<MemberDto> getMemberList() {
        return memberList;
    }
}
