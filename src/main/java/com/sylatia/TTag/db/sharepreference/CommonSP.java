package com.sylatia.TTag.db.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 这是自定义SharedPreferences类,如果有新的SharedPreferences类,则继承CommonSP
 * 提供基本的getValue和setValue实现...
 */

public class CommonSP {

    /**
     * Every value lives in one private preferences file chosen by the subclass's name.
     */
    private SharedPreferences mShareSP = null;

    protected CommonSP(Context context, String name) {
        this.mShareSP = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 从缓存中读取数据
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    protected float getValue(String key, float defaultValue) {
        // Each getter returns the default when the key is missing; reading a key stored under
        // another type throws ClassCastException.
        return mShareSP.getFloat(key, defaultValue);
    }

    /**
     * 从缓存中读取数据
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    protected int getValue(String key, int defaultValue) {
        return mShareSP.getInt(key, defaultValue);
    }

    /**
     * 从缓存中读取数据
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    protected long getValue(String key, long defaultValue) {
        return mShareSP.getLong(key, defaultValue);
    }

    /**
     * 从缓存中读取数据
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    protected String getValue(String key, String defaultValue) {
        return mShareSP.getString(key, defaultValue);
    }

    /**
     * 从缓存中读取数据
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    protected Set<String> getValue(String key, Set<String> defaultValue) {
        // The returned set belongs to SharedPreferences and should not be modified by the caller.
        return mShareSP.getStringSet(key, defaultValue);
    }

    /**
     * 从缓存中读取数据
     *
     * @param key          键
     * @param defaultValue 默认值
     */
    protected boolean getValue(String key, boolean defaultValue) {
        return mShareSP.getBoolean(key, defaultValue);
    }

    /**
     * 向缓存写入数据
     *
     * @param key   键
     * @param value 值
     */
    protected void setValue(String key, float value) {
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        mShareSP.edit().putFloat(key, value).commit();
    }

    /**
     * 向缓存写入数据
     *
     * @param key   键
     * @param value 值
     */
    protected void setValue(String key, int value) {
        mShareSP.edit().putInt(key, value).commit();
    }

    /**
     * 向缓存写入数据
     *
     * @param key   键
     * @param value 值
     */
    protected void setValue(String key, long value) {
        mShareSP.edit().putLong(key, value).commit();
    }

    /**
     * 向缓存写入数据
     *
     * @param key   键
     * @param value 值
     */
    protected void setValue(String key, String value) {
        mShareSP.edit().putString(key, value).commit();
    }

    /**
     * 向缓存写入数据
     *
     * @param key   键
     * @param value 值
     */
    protected void setValue(String key, Set<String> value) {
        // The stored set is written as given, so changing it after this call can affect what is
        // held in memory.
        mShareSP.edit().putStringSet(key, value).commit();
    }

    /**
     * 向缓存写入数据
     *
     * @param key   键
     * @param value 值
     */
    protected void setValue(String key, boolean value) {
        mShareSP.edit().putBoolean(key, value).commit();
    }


}
