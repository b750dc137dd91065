/*
 * Speaks text through the com.iflytek.cloud synthesizer and logs the outcome. Each speak call
 * first runs initSynthesizer, which creates a new synthesizer into the static field and sets
 * engine, voice, speed, pitch, volume and stream parameters. It then starts speaking with the
 * shared listener. Results reach only the log: initialisation codes through initListener, start
 * errors from the return value, and the playback outcome through onCompleted.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.lidroid.xutils.util.LogUtils;

/**
 * 讯飞文字转语音
 */
public class SpeechUtils {
    private static String voiceName = "xiaoyan";// 设置角色
    private static SpeechSynthesizer synthesizer; // 语音合成器
    private static String engineType = SpeechConstant.TYPE_CLOUD; // 引擎类型
    /**
     * 初始化监听器
     */
    private static InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // Only non-success codes are logged; speak does not wait for this callback before
            // starting.
            if (code != ErrorCode.SUCCESS) {
                LogUtils.v("语音合成初始化失败,错误码："+code);
            }
        }
    };

    /**
     * 合成回调监听
     */
    private static SynthesizerListener synthesizerListener = new SynthesizerListener() {

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakProgress(int progress, int beginPos, int endPos) {
        }

        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means playback finished; otherwise the SDK's readable description is
            // logged.
            if (error == null) {
                LogUtils.v("播放完成");
            } else if (error != null) {
                LogUtils.v(error.getPlainDescription(true));
            }

        }

        @Override
        public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
        }
    };

    private static void initSynthesizer(Context mContext) {
        //1.创建SpeechSynthesizer对象, 第二个参数： 本地合成时传InitListener
        synthesizer = SpeechSynthesizer.createSynthesizer(mContext, initListener);
        //2.合成参数设置
        if (engineType.equals(SpeechConstant.TYPE_CLOUD)) { // 如果使用云端合成
            // engineType is private and set only at its declaration, so this cloud branch, using
            // voiceName, is the one that runs.
            synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置发音人
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
        } else {
            synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            // 设置发音人
            synthesizer.setParameter(SpeechConstant.VOICE_NAME, "");
        }

        // 设置合成语速
        synthesizer.setParameter(SpeechConstant.SPEED, "50");
        // 设置合成音调
        synthesizer.setParameter(SpeechConstant.PITCH, "50");
        // 设置合成音量
        synthesizer.setParameter(SpeechConstant.VOLUME, "50");

        synthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
    }

    public static void speak(Context mContext, String text) {
        initSynthesizer(mContext);

        //3.开始合成
        int speechError = synthesizer.startSpeaking(text, synthesizerListener);
        // Zero means the request was accepted; any other code is only logged, and the caller is
        // not told.
        if (speechError != 0) {
            LogUtils.v("语音合成失败,错误码："+ speechError);
        }
    }
}
