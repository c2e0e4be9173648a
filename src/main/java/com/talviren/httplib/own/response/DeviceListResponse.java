/*
 * Adds a list of DeviceDto to BaseResponse; the getter returns the field itself, not a copy.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.DeviceDto;
import java.util.List;

/**
 * One page of the user's devices.
 */
public class DeviceListResponse extends BaseResponse {
    private List<DeviceDto> deviceList;

    public List<DeviceDto> getDeviceList() {
        return deviceList;
    }
}
