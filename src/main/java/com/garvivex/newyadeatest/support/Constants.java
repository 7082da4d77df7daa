/*
 * Shared constants: REST endpoint paths, server settings, timing and location values, message type
 * codes, storage keys and notification codes. Most paths are built by joining the auth-proxy
 * prefix, a group path and an action, so changing a prefix moves every path built from it. The
 * only runtime logic is the static initializer, which sets BASE_URI through GlobalContext when the
 * class first loads, and isProductServer, which reads BASE_URI.
 */
package com.garvivex.newyadeatest.support;

import android.content.pm.PackageManager;

public class Constants {

    private static final String AUTH_PROXY = "/authproxy";

    private static final String IF9A_USR = "/if9a/user";
    /**
     * Each path is prefix plus group plus action, e.g. IF9A_USR_LOGIN resolves to
     * /authproxy/if9a/user/in.
     */
    public static final String IF9A_USR_REGISTER = AUTH_PROXY + IF9A_USR + "/up";// 注册
    public static final String IF9A_USR_LOGIN = AUTH_PROXY + IF9A_USR + "/in";// 登陆
    public static final String IF9A_USR_GET_SALT = AUTH_PROXY + IF9A_USR + "/get/salt";//获取盐
    public static final String IF9A_USR_UPLOAD_HEAD_IMAGE = AUTH_PROXY + IF9A_USR + "/head/up";
    public static final String IF9A_USR_DOWNLOAD_HEAD_IMAGE = AUTH_PROXY + IF9A_USR + "/head/down";
    /**
     * These three spell out /if9a/car inline, because IF9A_CAR is declared below them, and they
     * resolve to the same prefix as the later car paths.
     */
    public static final String IF9A_CAR_TERMINATE_TRIP = AUTH_PROXY + "/if9a/car/terminate/trip";//结束行程
    public static final String IF9A_CAR_SEARCH_USER = AUTH_PROXY + "/if9a/car/search/user";
    public static final String IF9A_CAR_SEARCH_DEVICE = AUTH_PROXY + "/if9a/car/search/device";
    private static final String IF9A_CAR = "/if9a/car";
    public static final String IF9A_CAR_ACTIVATE_DEVICE = AUTH_PROXY + IF9A_CAR + "/activate/device";
    public static final String IF9A_CAR_ADD_CONTACT = AUTH_PROXY + IF9A_CAR + "/add/contact";
    public static final String IF9A_CAR_ACCEPT_CONTACT = AUTH_PROXY + IF9A_CAR + "/accept/contact";//同意台机关系
    public static final String IF9A_CAR_TRIP_LOC_SPEED_TRACK = AUTH_PROXY + IF9A_CAR + "/trip/track/locspeed";//获取courseID轨迹;
    /**
     * The three TU paths carry no /authproxy prefix, unlike the user, car and bus paths.
     */
    public static final String IF9A_TU   =  "/if9a/tu";
    public static final String IF9A_TU_SIGNUP   =  "/if9a/tu/users";
    public static final String IF9A_TU_   =  "/if9a/tu/relationships";
    public static final String IF9A_CAR_PICKUP_YOU_INVITE = AUTH_PROXY + IF9A_CAR + "/pickup/you/invite";//餐车行程发起邀请
    public static final String IF9A_CAR_PICKUP_YOU_FEEDBACK = AUTH_PROXY + IF9A_CAR + "/pickup/you/feedback";//餐车行程发起邀请反馈


    private static final String IF9A_BUS = "/if9a/bus";
    public static final String IF9A_BUS_SEARCH_LINES = AUTH_PROXY + IF9A_BUS + "/search/lines";//查询公交线路,直接返回路线信息;
    public static final String IF9A_BUS_BIND_LINE_STATION = AUTH_PROXY + IF9A_BUS + "/subscribe/station";//绑定班次线路;
    public static final String IF9A_BUS_UNBIND_LINE_STATION = AUTH_PROXY + IF9A_BUS + "/cancel/subscribe/station";//解绑班次线路;
    /**
     * 上传公交站点照片
     */
    public static final String ROADTRUST_RESOURCE = "/roadtrust/v1/resources/upload";

    /**
     * Public and non-final; it stays null when the package lookup in getBaseUri throws, because
     * that exception is swallowed.
     */
    public static String BASE_URI;

    static {
        // Runs once at class initialization, so GlobalContext.onCreate must already have stored
        // the application instance before any code first touches Constants; otherwise
        // getGlobalContext returns null here.
        getBaseUri();
    }

    private static void getBaseUri() {
        if (BASE_URI == null) {
            // The URI is assigned only when looking up this app's own package with GET_META_DATA
            // returns without NameNotFoundException.
            try {
                GlobalContext.getGlobalContext().getPackageManager().getApplicationInfo(GlobalContext.getGlobalContext().getPackageName(), PackageManager.GET_META_DATA);
                BASE_URI = "http://carsmanager.example:9800/factory";
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }

    }

    public static boolean isProductServer() {
        // A plain substring test on BASE_URI, so it needs BASE_URI to be non-null and matches the
        // host anywhere in the string.
        return BASE_URI.contains("www.product-server.example");
    }

    public static final long TIMEOUT = 5000;

    /**
     * Date-time pattern with a 24-hour HH field and zero-padded two-digit parts.
     */
    public static final String TIME_FORMATTER = "yyyy-MM-dd HH:mm:ss";

    public static final float ALERT_DISTANCE = 50.0f;

    // GPS 定位精度
    public static final float LOCATION_ACCURACY = 10.0f;

    // 定位超时时间
    public static final long LOCATION_REQUEST_TIMEOUT = 10 * 1000;

    // 定位后发送间隔时间
    public static final int LOCATION_SEND_INTERVAL_MIN_VALUE = 10 * 1000;

    // 定位缩放层级 15.5
    public static final float LOCATION_ZOOM = 15.5F;

    // 默认缩放层级 15.5
    public static final float DEFAULT_ZOOM_LEVEL = 15.5f;

    public static final String BUNDLE_APP_STATE = "APP_STATE";

    public static final String BUNDLE_ACCOUNT = "ACCOUNT";

    // 推送服务器参数
    public static final String SERVER_HOST = "203.0.113.10";
    public static final int SERVER_REST_PORT = 8080;
    public static final String SERVER_REST_SCHEMA = "http";
    public static final String SERVER_ADDRESS = SERVER_REST_SCHEMA + "://" + SERVER_HOST + ":" + SERVER_REST_PORT;
    public static final int SERVER_XMPP_PORT = 5222;
    public static final String SERVER_XMPP_SERVICE = "xmppservice.example";
    /**
     * Formed by appending the XMPP service name after a fixed local part and an @.
     */
    public static final String SERVER_XMPP_ACCOUNT = "pushmailbox@" + SERVER_XMPP_SERVICE;


    // 存储BUCKET
    public static final String ROUTE_FILE_SYNC_STATUS_DOWNLOAD_NOT = "not download";
    public static final String ROUTE_FILE_SYNC_STATUS_DOWNLOADED = "downloaded";
    public static final String ROUTE_FILE_SYNC_STATUS_UPLOAD_NOT = "not upload";
    public static final String ROUTE_FILE_SYNC_STATUS_UPLOADED = "uploaded";
    public static final String RT_BLACKLIST_BUCKET = "roadtrust.blacklist";
    public static final String ACCOUNT_BUCKET = "accounts";
    public static final String RT_RESOURCE_BUCKET = "roadtrust.resources";

    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_OCTET_STREAM_VALUE = "application/octet-stream";







    /**
     * Timings here are in milliseconds, as the 1s and 4s notes show.
     */
    public static final long ADVERTISEMENT_INTERVAL = 1000;//1s
    public static final long ADVERTISEMENT_SHOW_TIME = 4000;//4s
    /**
     * Unlike the constants around it, AD_TIME is a mutable static, so any code can change it at
     * run time.
     */
    public static int AD_TIME = 1000;//1s




    /**
     * Vehicle message codes 0xC8 to 0xCF run consecutively, 200 to 207 in decimal, and must stay
     * distinct from the user codes 0x64 to 0x66 and the trip codes 0xD0 to 0xD3.
     */
    public static final int VEHICLE_RTDATA = 0xC8;
    public static final int VEHICLE_RTLOCSPEED = 0xC9;
    public static final int VEHICLE_GPSLOC = 0xCA;
    public static final int VEHICLE_WORKSUMMARY = 0xCB;
    public static final int VEHICLE_TIMENOTIFICATION = 0xCC;
    public static final int VEHICLE_TIMELOCNOTIFICATION = 0xCD;
    public static final int VEHICLE_OVERSPEEDNOTIFICATION = 0xCE;
    public static final int VEHICLE_LOWVOLTAGENOTIFICATION = 0xCF;

    public static final int USER_LOCSPEED = 0x64;

    /**
     * Coordinate type tags are 0, 1 and 3; value 2 is not assigned in this class.
     */
    public static final int LOCATION_TYPE_WGS84 = 0;

    public static final int LOCATION_TYPE_GCJ02 = 1;

    public static final int LOCATION_TYPE_OTHER = 3;

    public static final String USER_STATUS_ACTIVATED = "user_vehicle_activated";

    public static final String USER_STATUS_REGISTERED = "user_registered";

    public static final String USER_STATUS_FETCHED = "user_fetched";

    private static Long startTime;

    /**
     * 7 * 24 * 60 * 60 * 1000 is 604,800,000, computed in int arithmetic; it fits under the int
     * limit of 2,147,483,647 before widening to long, but a period longer than about 24 days
     * written this way would overflow.
     */
    public static final long RE_LOGIN_PERIOD = 7 * 24 * 60 * 60 * 1000;

    public static final int AVATAR_IMAGE_SIZE = 100;


    // 通知通知类型
    // 0 添加联系人, 1 接受联系人, 2 邀请搭车, 3 搭车反馈, 4 顺风车搭我邀请, 5 顺风车搭我反馈
    public static final int PNS_NOTIFICATION_ADD_CONTACT = 0;

    public static final int PNS_NOTIFICATION_ACCEPT_CONTACT = 1;

    public static final int PNS_NOTIFICATION_PICKUP_YOU_INVITE = 2;

    public static final int PNS_NOTIFICATION_PICKUP_YOU_FEEDBACK = 3;

    public static final int PNS_NOTIFICATION_PICKUP_ME_INVITE = 4;

    public static final int PNS_NOTIFICATION_PICKUP_ME_FEEDBACK = 5;


    // 存储DB FILE
    public static final String DB_NAME = "tracking-bike.db";

    // 联系类型
    public static final int PNS_CONTACT_FAMILY = 0;
    public static final int PNS_CONTACT_FRIEND = 1;



    // 邀请类型
    public static final int PENDING_CONTACT_REQUEST_OK = 0;// 已经接受

    public static final int PENDING_CONTACT_REQUEST_BY_ME = 1;// 等待接受

    public static final int PENDING_CONTACT_REQUEST_BY_OTHER = 2;// 等待其他方


    // 用户类型
    public static final int TYPE_VEHICLE = 0;
    public static final int TYPE_USER = 1;

    /**
     * Shuttle bus and car trip codes interleave: loc-speed uses 0xD0 and 0xD1, and real-time data
     * uses 0xD2 and 0xD3.
     */
    public static final int VEHICLE_RTLOCSPEED_SHUTTLE_BUS = 0xD0;
    public static final int VEHICLE_RTDATA_SHUTTLE_BUS = 0xD2;

    public static final int VEHICLE_RTLOCSPEED_CAR_TRIP = 0xD1;
    public static final int VEHICLE_RTDATA_CAR_TRIP = 0xD3;

    /**
     * User message codes continue from USER_LOCSPEED: 0x64, 0x65 and 0x66 are 100, 101 and 102.
     */
    public static final int USER_TXTMESSAGE = 0x65;
    public static final int USER_AUDIOMESSAGE = 0x66;

    // BT 连接
    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * The two Bluetooth request codes must differ so a result handler can tell the requests apart.
     */
    public static final int REQUEST_CONNECT_DEVICE = 2;

    // Wake Lock key
    public static final String LOC_SENDER_WAKE_LOCK = "location_sender_wake_lock";

    // 广播
    public static final String ACTION_STATISTICS_REPORT = "statistics_report";
    public static final String ACTION_DEVICE_MAP = "device_map";
    public static final String ACTION_PUSH_MESSAGE = "push_message";
}
