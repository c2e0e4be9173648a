package com.talviren.bluervoice.constants;

/**
 * 功能：支付常量
 */
public class PayConstants {

}
