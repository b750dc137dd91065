// Stand-in for the iFlytek speech SDK (Msc.jar): the dictation dialog. There is no microphone here, so every
// session hears no speech: show() reports the SDK's "no speech" error to the listener on the main looper, with no
// result.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

import java.util.HashMap;
import java.util.Map;

public class RecognizerDialog {
    private static final int NO_SPEECH = 10118;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<String, String>();
    private RecognizerDialogListener listener;
    private int showCount;

    public RecognizerDialog(Context context, final InitListener initListener) {
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setParameter(String key, String value) {
        if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        showCount++;
        final RecognizerDialogListener current = listener;
        if (current == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onError(new SpeechError(NO_SPEECH, "您好像没有说话哦"));
            }
        });
    }

    public int getShowCount() {
        return showCount;
    }
}
