package com.talviren.bluervoice.constants;

/**
 * 功能：APP相关常量
 */
public class AppConstants {

}
