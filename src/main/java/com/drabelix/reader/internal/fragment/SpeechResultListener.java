/*
 * Receives speech recognition results for SearchFragment. Each result's JSON is parsed to text,
 * trimmed and appended to the search box, so successive results build up the query. An error shows
 * a toast and leaves the box unchanged.
 */
package com.drabelix.reader.internal.fragment;

import android.widget.Toast;

import com.lanlemex.util.APUtil;
import com.lanlemex.util.LogUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.speech.util.JsonParser;

final class SpeechResultListener implements RecognizerDialogListener {
	final SearchFragment owner;
	
	SpeechResultListener(SearchFragment owner){
		this.owner = owner;
	}
    @Override
    public final void onError(SpeechError error) {
    	APUtil.toast(owner.getActivity(), "语音转换错误", Toast.LENGTH_SHORT);
    }

    @Override
    public final void onResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());
        text = text.trim();
        LogUtil.i("printResult", text);
        // 只识别出句号时不追加
        if(!"。".equals(text) && !".".equals(text)){
        	owner.searchInput.setText(owner.searchInput.getText().toString()+text);
        }
       
    }
}
