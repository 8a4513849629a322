/*
 * Plain data holder for one device profile, with no validation or parsing. Each
 * service/characteristic pair holds UUID strings for notifying, writing, setting, verifying or
 * reading, and the other fields hold hex payload strings to send or to expect in replies.
 * Instances are filled by the BleCodeToDataUtil constructor, and any field it does not set stays
 * null.
 */
package com.sylatia.TTag.ble.UUID;

public class BleUUIDInfo {

    /**
     * Set only in the DEVICE_TYPE_PUBLIC_OLD profile; null for MyTag and MyHall.
     */
    private String verify_service;
    private String verify_characteristic;

    //防盗 掉线 和 防丢 响应霸屏
    private String notify_service;
    /**
     * The old profile uses CHARACTERISTIC_UUID_ARRAY[0] here, while MyTag and MyHall use [2],
     * which the old profile uses for verify and set instead.
     */
    private String notify_characteristic;

    /**
     * For MyTag and MyHall this pair equals the set pair, so writes and settings go to one
     * characteristic. The old profile uses the second service here.
     */
    private String write_service;
    private String write_characteristic;

    /**
     * No profile built by BleCodeToDataUtil sets this pair, so both getters return null for every
     * code.
     */
    private String read_service;
    private String read_characteristic;

    /**
     * These accessors come before the fields they use, which Java allows, since field declaration
     * order within a class does not restrict methods.
     */
    public String getSet_service() {
        return set_service;
    }

    public void setSet_service(String set_service) {
        this.set_service = set_service;
    }

    public String getSet_characteristic() {
        return set_characteristic;
    }

    public void setSet_characteristic(String set_characteristic) {
        this.set_characteristic = set_characteristic;
    }

    /**
     * Non-null only in the MyHall profile, as are set_hall_not_alarm and reply_hall_alarming.
     */
    public String getSet_hall_alarm() {
        return set_hall_alarm;
    }

    public void setSet_hall_alarm(String set_hall_alarm) {
        this.set_hall_alarm = set_hall_alarm;
    }

    public String getSet_hall_not_alarm() {
        return set_hall_not_alarm;
    }

    public void setSet_hall_not_alarm(String set_hall_not_alarm) {
        this.set_hall_not_alarm = set_hall_not_alarm;
    }

    public String getReply_hall_alarming() {
        return reply_hall_alarming;
    }

    public void setReply_hall_alarming(String reply_hall_alarming) {
        this.reply_hall_alarming = reply_hall_alarming;
    }

    //防盗（霸门铃时)/ 掉线 / 防丢
    private String set_service;
    private String set_characteristic;

    //设置防盗
    private String set_hall_alarm;

    //关闭设置防盗
    private String set_hall_not_alarm;

    //触发响铃
    private String reply_hall_alarming;

    /**
     * 连接--验证权限
     * @return 888888
     */
    private String send_connect_verify;

    /**
     * 防丢防盗检测
     * @return 02,5A510201
     */
    private String send_check;

    /**
     * 掉线提醒设置开启
     * @return 555501,5A510301
     */
    private String set_disconnect_alarm;

    /**
     * 掉线提醒设置关闭
     * @return 555500,5A510300
     */
    private String set_disconnect_not_alarm;

    /**
     * 防丢 触发
     * @return 11,5A510401
     */
    private String reply_check;

    /**
     * 关闭响铃，关闭锁屏。
     * @return 00,5A510200
     */
    private String send_cancel_alarm;

    /**
     * 防盗触发
     * @return 5A510402
     */
    private String reply_double_check;

    /**
     * 关闭锁屏霸屏数据
     * @return 50,5A510403
     */
    private String reply_auto_stop_alarm;

    /**
     * 读取电量
     * @return 5A5101
     */
    private String send_read_battery;
    /**
     * 电量响应
     * @return 5A5101
     */
    private String reply_battery;

    /**
     * Set only for MyTag and MyHall, which give send_read_battery and reply_battery the same
     * string; both stay null for the old profile.
     */
    public String getSend_read_battery() {
        return send_read_battery;
    }

    public void setSend_read_battery(String send_read_battery) {
        this.send_read_battery = send_read_battery;
    }

    public String getVerify_service() {
        return verify_service;
    }

    public void setVerify_service(String verify_service) {
        this.verify_service = verify_service;
    }

    public String getVerify_characteristic() {
        return verify_characteristic;
    }

    public void setVerify_characteristic(String verify_characteristic) {
        this.verify_characteristic = verify_characteristic;
    }

    public String getNotify_service() {
        return notify_service;
    }

    public void setNotify_service(String notify_service) {
        this.notify_service = notify_service;
    }

    public String getNotify_characteristic() {
        return notify_characteristic;
    }

    public void setNotify_characteristic(String notify_characteristic) {
        this.notify_characteristic = notify_characteristic;
    }

    public String getWrite_service() {
        return write_service;
    }

    public void setWrite_service(String write_service) {
        this.write_service = write_service;
    }

    public String getWrite_characteristic() {
        return write_characteristic;
    }

    public void setWrite_characteristic(String write_characteristic) {
        this.write_characteristic = write_characteristic;
    }

    public String getRead_service() {
        return read_service;
    }

    public void setRead_service(String read_service) {
        this.read_service = read_service;
    }

    public String getRead_characteristic() {
        return read_characteristic;
    }

    public void setRead_characteristic(String read_characteristic) {
        this.read_characteristic = read_characteristic;
    }

    /**
     * Non-null only for the old profile, the one that also has a verify service and
     * characteristic.
     */
    public String getSend_connect_verify() {
        return send_connect_verify;
    }

    public void setSend_connect_verify(String send_connect_verify) {
        this.send_connect_verify = send_connect_verify;
    }

    public String getSend_check() {
        return send_check;
    }

    public void setSend_check(String send_check) {
        this.send_check = send_check;
    }

    public String getSet_disconnect_alarm() {
        return set_disconnect_alarm;
    }

    public void setSet_disconnect_alarm(String set_disconnect_alarm) {
        this.set_disconnect_alarm = set_disconnect_alarm;
    }

    public String getSet_disconnect_not_alarm() {
        return set_disconnect_not_alarm;
    }

    public void setSet_disconnect_not_alarm(String set_disconnect_not_alarm) {
        this.set_disconnect_not_alarm = set_disconnect_not_alarm;
    }

    public String getReply_check() {
        return reply_check;
    }

    public void setReply_check(String reply_check) {
        this.reply_check = reply_check;
    }

    public String getSend_cancel_alarm() {
        return send_cancel_alarm;
    }

    public void setSend_cancel_alarm(String send_cancel_alarm) {
        this.send_cancel_alarm = send_cancel_alarm;
    }

    /**
     * Null for the old profile, which receives only the single-value reply_check for alarms.
     */
    public String getReply_double_check() {
        return reply_double_check;
    }

    public void setReply_double_check(String reply_double_check) {
        this.reply_double_check = reply_double_check;
    }

    public String getReply_auto_stop_alarm() {
        return reply_auto_stop_alarm;
    }

    public void setReply_auto_stop_alarm(String reply_auto_stop_alarm) {
        this.reply_auto_stop_alarm = reply_auto_stop_alarm;
    }

    /**
     * Null for the old profile, which gets no battery values.
     */
    public String getReply_battery() {
        return reply_battery;
    }

    public void setReply_battery(String reply_battery) {
        this.reply_battery = reply_battery;
    }
}
