package com.talviren.httplib.own.dto;

/**
 * A hot search word.
 */
public class SearchHisDto {
    private String name;

    public String getName() {
        return name;
    }
}
