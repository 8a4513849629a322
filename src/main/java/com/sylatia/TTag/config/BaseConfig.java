/*
 * Holds fixed timing, connection, scan-filter, date-format and map settings as static constants.
 * Time values are milliseconds, as the 30 s note on DEVICE_CONN_TIME (1000 * 30) shows, so
 * BACK_SCANNING_TIME is 10 s, DEVICE_SET_TIME and POSITIONING_INTERVAL are 60 s, and
 * DISCONNECTED_DELAY_TIME is 3 s.
 */
package com.sylatia.TTag.config;

/**
 * 常量配置
 */
public class BaseConfig {

    //------------------- 蓝牙相关时间设置 ---------------------
    // 启动扫描时间
    public final static long BACK_SCANNING_TIME = 1000 * 10;

    // 连接设备超时时间30s
    public final static long DEVICE_CONN_TIME = 1000 * 30;

    // 设备保活时间
    public final static long DEVICE_SET_TIME = 1000 * 60;

    // 定位时间
    public final static long POSITIONING_INTERVAL = 60 * 1000;

    // 设备断开连接之后重新连接延迟时间
    public final static long DISCONNECTED_DELAY_TIME = 1000 * 3;

    // 最大连接数
    public final static int MAX_CONNECT = 6;

    // 双击时间
    public static final int DOUBLE_TIME = 800;

    // 配置MTU
    public final static int MTU = 517;

    // 声音大小
    public final static int ALARM_VOLUME = 70;

    //------------------- 配置蓝牙参数 ---------------------
    // 设备广播前缀
    // 公版
    public final static String DEVICE_TYPE_NAME_ESK = "ESK";
    /**
     * Of these prefixes, ESK and ESK_05 are the ones used by BLE_FILTER_LIST here and by the
     * filter names in DataConfig.
     */
    public final static String DEVICE_TYPE_NAME_ESK_04 = "ESK_04";
    public final static String DEVICE_TYPE_NAME_ESK_05 = "ESK_05";
    // 单独客户
    public final static String DEVICE_TYPE_NAME_MY_HALL = "myhall";
    public final static String DEVICE_TYPE_NAME_MY_TAG = "mytag";
    public final static String DEVICE_TYPE_NAME_SMART_KEY = "Smart key";
    public final static String DEVICE_TYPE_NAME_SMART_BAG = "smart bag";
    public final static String DEVICE_TYPE_NAME_ZTAG_01 = "ZTAG_01";
    /**
     * BLE_FILTER_LIST below joins two prefixes with a comma, giving the string ESK,ESK_05, so a
     * prefix placed in it must not itself contain a comma.
     */
    public final static String DEVICE_TYPE_NAME_ZTAG_02 = "ZTAG_02";
    // 扫描配置
    public final static String BLE_FILTER_LIST = DEVICE_TYPE_NAME_ESK + "," + DEVICE_TYPE_NAME_ESK_05;
    // 日期格式
    public final static String SIMPLE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";


    //------------------- 地图配置 ---------------------
    // Google地图偏移
    public final static double LATITUDE_OFFSET = 0.003;
    // 地图缩放级别
    public final static int MAP_ZOOM = 16;
    // 地图找点动画时间
    public final static long MAP_CHECK_MARKER_ANIMATE_TIME = 600;
}
