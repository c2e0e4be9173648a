/*
 * Wraps a list of ProgramDto on top of BaseResponse, held by reference and null until
 * setProgramList is called.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.ProgramDto;

import java.util.List;

public class ProgramListResponse extends BaseResponse {
    private List<ProgramDto> programList;

    public List<ProgramDto> getProgramList() {
        return programList;
    }

    public void setProgramList(List<ProgramDto> programList) {
        this.programList = programList;
    }
}
