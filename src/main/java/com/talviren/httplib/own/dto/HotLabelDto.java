package com.talviren.httplib.own.dto;

/**
 * A hot label of the listen tab.
 */
public class HotLabelDto {
    private String title;

    public String getTitle() {
        return title;
    }
}
