/*
 * Wraps an iFlytek speech recognizer and its dialog as a lazily built singleton. init must run
 * before applyParams and startListening, because both use the recognizer, the dialog and the
 * preferences it sets up. startListening stores a callback and opens the dialog. The dialog
 * listener gathers partial results and hands the whole text to the callback only once the last
 * piece arrives.
 */
package com.dratavik.parkingwe.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.JsonUtil;
import com.dratavik.parkingwe.util.ToastUtils;

public class VoiceInput {
	
	/**
	 * Built on first getInstance call and kept for the life of the process.
	 */
	private static VoiceInput instance;
	private InitListener initListener;
    private RecognizerDialogListener dialogListener;
    private SpeechRecognizer recognizer;
    private RecognizerDialog recognizerDialog;
	private SharedPreferences prefs;
	private RecognizerCallback callback;
	/**
	 * Reset on each startListening so that text from an earlier session is not repeated.
	 */
	private StringBuffer resultBuffer;
	
	public static VoiceInput getInstance() {
		if (instance == null) {
			instance = new VoiceInput();
		}
		
		return instance;
	}
	
	public VoiceInput() {
		// A non-zero init code only shows a toast; the recognizer objects are still kept.
		initListener = new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != 0) {
					ToastUtils.showText("初始化失败,错误码：" + code);
				}
			}
		};
		
		dialogListener = new RecognizerDialogListener() {
			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				// Each partial result is parsed to text and appended, so the callback receives the
				// joined text.
				String text = JsonUtil.parseResult(results.getResultString());
				resultBuffer.append(text);
				
				LogUtils.i(resultBuffer.toString() + "--" + isLast);
				
				if (isLast) {
					callback.onResult(resultBuffer.toString(), isLast);
				}
			}
			
			@Override
			public void onError(SpeechError error) {
				// Errors are passed on to the callback without touching resultBuffer.
				callback.onError(error);
			}
		};
	}
	
	/**
	 * Creates both the recognizer and the dialog with the same init listener, then loads settings
	 * through applyParams.
	 */
	public void init(Context context) {
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        recognizerDialog = new RecognizerDialog(context, initListener);
        recognizerDialog.setListener(dialogListener);
        
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.PREFER_NAME), Context.MODE_PRIVATE);
	    applyParams();
	}
	
	public void applyParams() {
		recognizer.setParameter("params", null);
		recognizer.setParameter("engine_type", "cloud");
		recognizer.setParameter("result_type", "json");
		
		// Any stored value other than "en_us" is used as the Chinese accent, with "mandarin" when
		// nothing is stored.
		String lag = prefs.getString("iat_language_preference", "mandarin");
		// Defaults from preferences are 4000 for vad_bos, 1000 for vad_eos and "0" for asr_ptt.
		if (lag.equals("en_us")) {
			// 设置语言
			recognizer.setParameter("language", "en_us");
		} else {
			// 设置语言
			recognizer.setParameter("language", "zh_cn");
			// 设置语言区域
			recognizer.setParameter("accent", lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		recognizer.setParameter("vad_bos", prefs.getString("iat_vadbos_preference", "4000"));
		
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		recognizer.setParameter("vad_eos", prefs.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号
		recognizer.setParameter("asr_ptt", prefs.getString("iat_punc_preference", "0"));
		
		// 设置音频保存路径
		recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}
	
	/**
	 * The callback is stored even when the dialog is absent.
	 */
	public void startListening(RecognizerCallback callback) {
		this.callback = callback;
		// Without an earlier init there is no dialog, so nothing is shown and the buffer keeps its
		// old value.
		if(null != recognizerDialog) {
	        recognizerDialog.show();
	        resultBuffer = new StringBuffer();
		}
	}
	
	public interface RecognizerCallback {
		void onResult(String text, boolean isLast);
		
		void onError(SpeechError error);
	}

}
