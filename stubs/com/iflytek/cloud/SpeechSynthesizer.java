// Stand-in for the iFlytek speech SDK (Msc.jar): a synthesizer with no audio. It keeps its parameters and the texts
// it was given, and each session completes at once: begin, full progress and complete on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    private static final List<String> spokenTexts = new ArrayList<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechSynthesizer(final InitListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(listener);
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        synchronized (spokenTexts) {
            spokenTexts.add(text);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                int length = text == null ? 0 : text.length();
                listener.onSpeakProgress(100, 0, length);
                listener.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    /** Drops the sessions not yet completed; their listeners hear nothing more. */
    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Releases the synthesizer: sessions not yet completed are dropped. */
    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    /** Every text any synthesizer was asked to speak, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (spokenTexts) {
            return new ArrayList<String>(spokenTexts);
        }
    }
}
