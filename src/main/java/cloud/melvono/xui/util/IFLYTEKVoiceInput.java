/*
 * Runs iFlytek cloud dictation through its recognizer dialog and inserts the recognised text into
 * an EditText at the cursor. recognition stores the context and target field, sets Mandarin cloud
 * dictation parameters on a SpeechRecognizer, and shows the dialog. The dialog listener parses
 * each partial result into mIatResults keyed by its sn field and rebuilds thisText from all stored
 * pieces. On the last result it inserts thisText.
 */
package cloud.melvono.xui.util;

import android.content.Context;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IFLYTEKVoiceInput {
    /**
     * LinkedHashMap keeps pieces in first-arrival order; a repeated sn replaces its earlier text
     * in place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private EditText view;
    private String thisText;
    private Context context;
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            printResult(results);
            // Only the final callback writes to the field, so partial results are inserted once,
            // as part of the joined text.
            if (isLast) {
                view.getText().insert(view.getSelectionStart(), thisText);
            }
        }

        @Override
        public void onError(SpeechError error) {
            showToast("错误描述：" + error.getErrorDescription());
        }
    };
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A nonzero init code means the engine failed to initialise.
            if (code != 0) {
                showToast("初始化失败，错误码：" + code);
            }
        }
    };

    public void recognition(Context context, EditText view) {
        this.context = context;
        this.view = view;
        SpeechRecognizer mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        RecognizerDialog iatDialog = new RecognizerDialog(context, mInitListener);
        //设置听写参数
        mIat.setParameter("cloud_grammar", null);
        mIat.setParameter("domain", "iat");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin ");
        mIat.setParameter("sample_rate", "16000");
        mIat.setParameter("engine_type", "cloud");
        //设置回调接口
        iatDialog.setListener(recognizerDialogListener);
        //显示听写对话框
        iatDialog.show();
        showToast("请开始说话…");
    }

    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            // If parsing fails, sn stays null and the piece is stored under the null key.
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        thisText = resultBuffer.toString();
    }

    private void showToast(String showText) {
    }
}
