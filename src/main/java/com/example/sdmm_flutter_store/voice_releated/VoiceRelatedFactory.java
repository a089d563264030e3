/*
 * Wraps one iFlytek SpeechSynthesizer behind a lazily created singleton. initActivity binds the
 * first Activity and creates the synthesizer, startSpeak pushes the current voice, speed and pitch
 * through setParam and then speaks, and onDispose stops, destroys and drops it. The setters only
 * store fields, so new values take effect at the next startSpeak.
 */
package com.example.sdmm_flutter_store.voice_releated;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;

public class VoiceRelatedFactory {
    private volatile static VoiceRelatedFactory instance ;
    Activity activity;
    private volatile static SpeechSynthesizer mTts;
    private String voicer = "xiaoyan";
    private int speed =50;
    private int pitch = 50;
    private File pcmFile;


    private VoiceRelatedFactory(){}

    public static VoiceRelatedFactory getInstance(){
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the locked second check keeps two threads from both creating one.
        if (instance==null){
            synchronized (VoiceRelatedFactory.class){
                if (instance == null){
                    instance = new VoiceRelatedFactory();
                }
            }
        }
       return instance;
    }

    public void initActivity(Activity activity){
        // Once an activity is bound, later calls are ignored, so the synthesizer is created once
        // per instance.
        if (this.activity!=null){
            return;
        }
        this.activity = activity;
        mTts = SpeechSynthesizer.createSynthesizer(activity, mTtsInitListener);
    }

    public void startSpeak(String message){

        if (null != mTts){

            // Requires initActivity first, since the cache directory comes from the bound
            // activity; any earlier file with this name is deleted before speaking.
            pcmFile = new File(activity.getExternalCacheDir().getAbsolutePath(), "tts_pcmFile.pcm");
            pcmFile.delete();
            setParam();
            mTts.startSpeaking(message, null);

        }
    }

    public void setVoicer(String per){
        if (null!=mTts){
            // The voice is stored only once a synthesizer exists, so calling this before
            // initActivity has no effect.
            this.voicer = per;
        }
    }

    public void setSpeed(int speed){
        this.speed = speed;
    }

    public void setPitch(int pitch){
        this.pitch = pitch;
    }

    public void stopSpeak(){
        if (null!=mTts){
            mTts.stopSpeaking();
        }
    }

    public void onDispose(){
        if (null != mTts) {
            mTts.stopSpeaking();
            mTts.destroy();
            mTts = null;
        }
        if (activity!=null){
            activity = null;
        }

        // Clearing the singleton makes the next getInstance build a fresh object, which needs
        // initActivity again.
        if (instance!=null){
            instance = null;
        }


    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("InitListener", "InitListener init() code = " + code);
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }

        @Override
        public void onCompleted(SpeechError error) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d("onEvent","");
        }
    };

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", "cloud");
        // 设置在线合成发音人
        mTts.setParameter("tts_data_notify", "1");
        mTts.setParameter("voice_name", voicer);
        // The SDK takes every parameter as text, so the numeric fields are concatenated with an
        // empty string.
        mTts.setParameter("speed", speed + "");
        mTts.setParameter("pitch", pitch + "");

        mTts.setParameter("volume", 100 + "");
        mTts.setParameter("stream_type", "3");
        mTts.setParameter("request_audio_focus", "false");
        mTts.setParameter("audio_format", "pcm");
        // Synthesized audio is also saved as tts.pcm in the app's external msc files folder.
        mTts.setParameter("tts_audio_path", activity.getExternalFilesDir("msc").getAbsolutePath() + "/tts.pcm");
    }
}
