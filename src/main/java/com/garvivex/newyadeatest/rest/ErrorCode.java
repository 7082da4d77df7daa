/*
 * String result codes, "0" for success and "1" through "24" for distinct failures, each value used
 * by exactly one constant, so a received code maps back to a single name.
 */
package com.garvivex.newyadeatest.rest;

public class ErrorCode {
    /**
     * Codes are strings, not ints, so compare them with equals; "1" and "10" are different codes
     * even though one is a prefix of the other.
     */
    public static final String SUCCESS = "0";
    public static final String ACCOUNT_NOT_FOUND = "1";
    public static final String ROUTE_NOT_FOUND = "2";
    public static final String INVALID_REQUEST = "3";
    public static final String REGISTER_ACCOUNT_FAILED = "4";
    public static final String LOGIN_ACCOUNT_FAILED = "5";
    public static final String UPDATE_ACCOUNT_FAILED = "6";
    public static final String DELETE_ACCOUNT_FAILED = "7";
    public static final String LOGOUT_ACCOUNT_FAILED = "8";
    public static final String RESOURCE_NOT_FOUND = "9";
    public static final String LOGIN_REQUIRED = "10";
    public static final String INVALID_AUDIO_TYPE = "11";
    public static final String INTERNAL_SERVICE_ERROR = "12";
    public static final String ACCOUNT_UNIQUE_ID_EXISTS = "13";
    public static final String GROUP_NOT_FOUND = "14";
    public static final String RENTTRIP_ALREADY_BE_KILL = "15";
    public static final String SMS_CODE_IS_UNLAW = "16";
    public static final String NODE_LIST_INFO_FAILED = "17";//获取节点列表失败;
    public static final String MOBILE_EXIST = "18";//用户手机号已被绑定;
    public static final String MOBILE_NOT_EXIST = "19";//手机号不存在;
    public static final String WRONG_PASSWORD = "20";//密码错误;
    public static final String VEHICLE_SN_NOT_EXIST = "21";//车辆SN不存在;
    public static final String VEHICLE_SNPASSWORD_WRONG = "22";//车辆SN密码错误;
    /**
     * FAILURE is the generic failure code, separate from the specific cases above it.
     */
    public static final String FAILURE="23";//操作失败
    public static final String CAPTCHA_TIMEOUT_OR_ERROR="24";//验证码错误或者过期

}
