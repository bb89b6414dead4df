/*
 * Wraps an iFlytek recognizer and its dialog, which share one init listener. That listener records
 * whether setup succeeded in the initialized flag. listen checks the flag, then either shows a
 * toast or configures Mandarin cloud dictation returning JSON and shows the dialog. The caller's
 * listener receives the results. release ends the recognizer when the helper is no longer needed.
 */
package com.drabelix.reader.internal.device;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

public final class SpeechHelper {
	
	private Context context;
	
	private SpeechRecognizer recognizer;
	private RecognizerDialog dialog;

	/**
   * 是否初始化<br>
   * @see {@link SpeechInitListener}
   */
	boolean initialized;
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * recognizer and dialog are created.
	 */
	private InitListener initListener = new SpeechInitListener(this);
	
	/**
	 * 讯飞语音识别<br>
	 * @param context
	 */
	public SpeechHelper(Context context) {
		this.context = context;
		
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
		dialog     = new RecognizerDialog(context, initListener);
	}
	
	public final void release() {
		// Any running session is cancelled before the recognizer is destroyed.
		recognizer.cancel();
		
		recognizer.destroy();
	}
	
	public final void listen(RecognizerDialogListener listener) {
		// The flag is set only by the listener's callback, so calling listen before that callback
		// arrives shows the toast.
		if (!initialized) {
			APUtil.toast(context, "语音服务初始化失败", Toast.LENGTH_SHORT);
		} else {
			/** 参数设置 */
			recognizer.setParameter("params", null);
			// These parameters are set again on every listen call, before the dialog is shown.
			recognizer.setParameter("engine_type", "cloud");
			recognizer.setParameter("result_type", "json");
			recognizer.setParameter("language", "zh_cn");
			recognizer.setParameter("accent", "mandarin");
			recognizer.setParameter("vad_bos", "4000");    // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
	        recognizer.setParameter("vad_eos", "1000");    // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
	        recognizer.setParameter("asr_ptt", "1");       // 设置标点符号
	        recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");    // 设置听写结果音频保存路径
	        recognizer.setParameter("asr_dwa", "0");		// 是否开启动态语音流识别功能
			
	        /** 设置监听 */
			dialog.setListener(listener);
			
			/** 开始监听（弹出对话框） */
			dialog.show();
		}
	}
	
}
