/*
 * Plays one of three alarm sounds through a single shared SoundPool on the music stream, and
 * remembers which stream was started for which device address so that device's alarm can be paused
 * or stopped. getInstance lazily builds the sole instance from the application context. preLoad
 * starts asynchronous loads and records each sample that loads successfully. play picks a sample
 * by index and scales the volume from the current music level, then either plays at once or waits
 * in a load listener until the sample is ready. The sample ids, the loaded set, the current stream
 * id and the device-to-stream map are shared by all these methods.
 */
package com.sylatia.TTag.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.sylatia.TTag.MyApplication;
import com.sylatia.TTag.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SoundPoolMgr {
    /**
     * Passed to the SoundPool constructor as the maximum number of streams that may play at the
     * same time.
     */
    public static final int SOUND_COUNT = 11;

    private SoundPool mSoundPool;
    private Map<Integer, Integer> mSoundMap; //保存声音文件
    private int mCurrentStreamId = 0; //当前播放流
    private Context mContext;
    /**
     * Replaced in the constructor by the music stream's maximum, and used as the divisor when play
     * scales the volume.
     */
    private int mMaxVolume = 1;
    private Set<Integer> mLoadedSounds = new HashSet<>(); //已加载成功的音频

    public static final int LOST_ALARM = 0;//距离远的警报
    public static final int DOUBLE_ALARM = 1;//两个标签丢失
    public static final int REMIND_ALARM = 2;//提醒
    /**
     * These hold sample IDs returned by SoundPool.load, not the public constants; 0 (no sample)
     * until preLoad, or the first play, loads the sounds.
     */
    private int lost_alarm = 0;
    private int double_alarm = 0;
    private int remind_alarm = 0;

    /**
     * Maps a device address to the stream id last started for it; play overwrites the entry,
     * stop(String) removes it, and pause leaves it in place.
     */
    private Map<String,Integer> mDeviceSound = new HashMap<>();
    AudioManager mAudioManager;
    private static SoundPoolMgr instance;

    private SoundPoolMgr(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(SOUND_COUNT, AudioManager.STREAM_MUSIC, 100);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 预加载报警音频
     */
    public void preLoad() {
        Log.i("preLoad", "-------enter");
        //"lost_alarm" 报警音
        lost_alarm = mSoundPool.load(mContext, R.raw.lost_alarm, 1);
        double_alarm = mSoundPool.load(mContext, R.raw.double_alarm, 1);
        remind_alarm = mSoundPool.load(mContext, R.raw.remind, 1);

        // 音频加载成功后记下
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Only status 0 counts as loaded; play checks mLoadedSounds to decide between
                // playing now and waiting for the callback.
                if (status == 0) {
                    mLoadedSounds.add(sampleId);
                }
            }
        });
    }

    /**
     * Lazy and unsynchronized; the instance keeps the application context rather than any caller's
     * context.
     */
    public static SoundPoolMgr getInstance() {
        if (instance == null) {
            instance = new SoundPoolMgr(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * 暂停
     */
    public void pause(String deviceAddress) {
        // Pauses the stream recorded for this device, if it has one.
        if(mDeviceSound.get(deviceAddress) != null){
            mSoundPool.pause(mDeviceSound.get(deviceAddress));
        }
    }

    /**
     * cycle true passes loop -1 to SoundPool, so the sound repeats until it is stopped; false
     * plays it once.
     */
    public void play(final int ringIndex, final int ringVolume, final boolean cycle,final String deviceAddress) {
        try {
            // No alarm starts during a phone call; any exception from the call check is swallowed,
            // and playback then goes ahead.
            if(PhoneStateUtil.isCalling(mContext)){
                return;
            }
        }catch (Exception e){

        }
        // Only one stream is tracked as current, so starting a new alarm first stops the one
        // started last.
        if(mCurrentStreamId != 0){
            stop();
        }
        //音量
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float musicRing = 0.0f;
        // A muted music stream still gives 0.75, so the alarm can be heard.
        if (streamVolume == 0) {

            musicRing = 0.75f;
        } else {

            // Example: level 7 of a maximum of 15 gives 7/15 = 0.4666…, rounded half-up to 0.47,
            // which is used for both channels.
            musicRing = (float) div(streamVolume, mMaxVolume, 2);
        }
        final float finalMusicRing = musicRing;
        try {
            // Blocks the calling thread for 400 ms before choosing and starting the sample.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 还没加载过音频时先加载
        if (lost_alarm == 0) {
            preLoad();
        }
        int soundID = 0;
        // An index that matches none of the three constants leaves soundID at 0.
        if (ringIndex == LOST_ALARM) {
            soundID = lost_alarm;
        } else if (ringIndex == DOUBLE_ALARM) {
            soundID = double_alarm;
        } else if(ringIndex == REMIND_ALARM){
            soundID = remind_alarm;
        }

        // While the requested sample is still loading, the listener plays it once it has loaded.
        final int finalSoundID = soundID;
        if (!mLoadedSounds.contains(soundID)) {
            // This listener replaces the one set by preLoad, so it records loaded ids the same way
            // before checking whether the loaded sample is the one this call asked for.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        mLoadedSounds.add(sampleId);
                    }
                    if (sampleId != finalSoundID || status != 0) {
                        return;
                    }
                    mCurrentStreamId = mSoundPool.play(sampleId, finalMusicRing, finalMusicRing, 0, cycle ?
                            -1 : 0, 1f);
                    // Records the stream for this device so stop(String) or pause can target it
                    // later.
                    mDeviceSound.put(deviceAddress,mCurrentStreamId);
                }
            });
        } else {
            //如果已经加载完成
            mCurrentStreamId = mSoundPool.play(soundID, musicRing, musicRing, 0, cycle ?
                    -1 : 0, 1f);
            mDeviceSound.put(deviceAddress,mCurrentStreamId);
        }
    }

    /**
     * 停止播放指定设备的音频
     */
    public void stop(String deviceAddress) {
      // Removing the entry makes a later pause or stop for the same address do nothing.
      if(mDeviceSound.get(deviceAddress) != null){
          mSoundPool.stop(mDeviceSound.get(deviceAddress));
          mDeviceSound.remove(deviceAddress);
      }
    }

    /**
     * 停止播放当前的音频
     */
    public void stop() {
            // Stops whichever stream play started last, whatever device it belongs to; that
            // device's entry stays in mDeviceSound.
            mSoundPool.stop(mCurrentStreamId);
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString keeps the short decimal form, so 0.1 becomes "0.1" and not its long
        // binary expansion; a zero v2 makes divide throw ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
