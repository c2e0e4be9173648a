package com.talviren.httplib.http.config;

/**
 * Why a request ended without a reply the app could read.
 */
public enum ErrorStatus {
    NETWORK_ERROR,
    PARSE_ERROR
}
