/*
 * Carries two unrelated lists, of CategoryDto and HotLabelDto, on top of BaseResponse. Each is set
 * and read on its own, so one may be filled while the other is still null.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.CategoryDto;
import com.talviren.httplib.own.dto.HotLabelDto;

import java.util.List;

public class ListenDataResponse extends BaseResponse{
    private List<CategoryDto> categoryList;
    private List<HotLabelDto> labelList;

    public List<CategoryDto> getCategoryList() {
        return categoryList;
    }

    public List<HotLabelDto> getLabelList() {
        return labelList;
    }

    public void setCategoryList(List<CategoryDto> categoryList) {
        this.categoryList = categoryList;
    }

    public void setLabelList(List<HotLabelDto> labelList) {
        this.labelList = labelList;
    }
}
