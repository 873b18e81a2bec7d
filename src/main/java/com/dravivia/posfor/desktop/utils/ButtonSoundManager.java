/*
 * Keeps one SoundPool that loads the button-click sound once and plays it on demand while the
 * cached click-sound setting is on. The lazy singleton is created with double-checked locking on a
 * volatile field. initSoundPool must run before play or release, because both use soundPool
 * without a null check, and a released pool has to be rebuilt by initSoundPool before it can play
 * again.
 */
package com.dravivia.posfor.desktop.utils;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dravivia.posfor.desktop.App;
import com.dravivia.posfor.desktop.R;

/**
 * 本类负责音效资源初始化/释放/播放
 */
public class ButtonSoundManager {
    private static final String TAG = ButtonSoundManager.class.getSimpleName();
    private SoundPool soundPool; //声明一个SoundPool
    /**
     * Sample id returned by load; it stays 0 until initSoundPool has run.
     */
    private int soundID = 0;//创建某个声音对应的音频ID

    private volatile static ButtonSoundManager instance;
    private ButtonSoundManager(){}
    public static ButtonSoundManager getInstance(){
        if(instance == null){
            synchronized (ButtonSoundManager.class){
                if(instance == null){
                    instance = new ButtonSoundManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化音频资源
     */
    public void initSoundPool(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // With a single stream, a new click stops a click that is still playing instead of
            // overlapping it.
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        //为回调设置监听器
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status){
                MLog.d(TAG, "音频资源加载完成 》》》");
            }
        });

        // SoundPool loads the sample asynchronously, so a play issued before the load-complete
        // callback may be silent.
        soundID = soundPool.load(App.application, R.raw.button_click_sound, 1);//加载音频并返回音频ID

    }

    public void play(){
        boolean clickSoundStatus = SharedCacheUtil.getInstance().getButtonClickSoundStatus();
        MLog.d(TAG, "播放音效 ::: soundID = " + soundID + " ::: clickSoundStatus = " + clickSoundStatus);
        // The setting is read on every call, so turning it off takes effect at once without
        // reinitialising the pool.
        if(!clickSoundStatus) return;
        //play(int soundID, float leftVolume, float rightVolume, int priority, int loop,  float rate)
        soundPool.play(soundID, 1, 1, 0, 0, 1);
    }

    /**
     * 释放音频资源
     */
    public void release(){
        MLog.d(TAG, "释放资源 》》》");
        soundPool.release();
    }

}
