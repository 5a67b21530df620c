/*
 * Shared constants: lowercase card-brand identifier strings, release label strings and a
 * process-wide mutable user mode.
 */
package com.quadazo.spanishpeaks.utils;

public class Constants {
    /**
     * Mutable static field that starts as NORMAL; any code can change it for the whole process.
     */
    public static User user = User.NORMAL;

    public static final String VISA = "visa";
    public static final String MASTERCARD = "mastercard";
    public static final String DISCOVER = "discover";
    public static final String DINERS_CLUB = "discover_diners";
    public static final String AMERICAN_EXPRESS = "american_express";
    public static final String CHINAUNIONPAY = "china_unionpay";
    public static final String JCB = "jcb";
    public static final String UNKNOWN = "unknown";

    public static String RELEASAEDATE = "May 24, 2019";
    public static String VERSION = "4.0";

}
