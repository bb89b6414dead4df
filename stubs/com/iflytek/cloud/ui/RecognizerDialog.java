// Stand-in for the iFlytek speech SDK's RecognizerDialog, the dictation dialog. With no microphone
// here it is a plain dialog where the words are typed; OK hands them to the listener on the main
// thread as one final iat JSON result ({"ws":[{"cw":[{"w":words}]}]}), empty input as an error.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {

    /** Code of "nothing was said". */
    private static final int ERROR_NO_INPUT = 10118;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerDialogListener listener;

    /** Needs nothing to start, so listener is told 0 at once. */
    public RecognizerDialog(Context context, InitListener listener) {
        this.context = context;
        if (listener != null) {
            listener.onInit(0);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText input = new EditText(context);
        final RecognizerDialogListener target = listener;
        new AlertDialog.Builder(context)
            .setTitle("语音输入")
            .setView(input)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(target, input.getText().toString());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void deliver(final RecognizerDialogListener target, final String words) {
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (words.trim().length() == 0) {
                    target.onError(new SpeechError(ERROR_NO_INPUT, "no speech"));
                } else {
                    target.onResult(new RecognizerResult(toIatJson(words)), true);
                }
            }
        });
    }

    static String toIatJson(String words) {
        try {
            JSONObject word = new JSONObject().put("w", words);
            JSONObject ws = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
