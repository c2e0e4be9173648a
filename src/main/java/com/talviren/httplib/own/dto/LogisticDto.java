/*
 * Holds one parcel tracking result as a serializable bean: the carrier, the tracking number and
 * the state, plus a list of TracesDto steps. Values are only stored and read through its
 * accessors.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;
import java.util.List;

//物流轨迹
public class LogisticDto implements Serializable {
    private static final long serialVersionUID = 1L;
    // 物流公司
    private String company;
    // 快递单号
    private String logisticCode;
    // 物流状态
    private String state;
    private List<TracesDto> traces;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getCompany() {
        return company;
    }

    public String getLogisticCode() {
        return logisticCode;
    }

    public String getState() {
        return state;
    }

    public List<TracesDto> getTraces() {
        return traces;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setLogisticCode(String logisticCode) {
        this.logisticCode = logisticCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through
     * getTraces; traces stays null until this is called.
     */
    public void setTraces(List<TracesDto> traces) {
        this.traces = traces;
    }
}
