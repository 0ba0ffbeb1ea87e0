/*
 * Sends a user's feedback text to the server. A tap on commit copies the text into commitContent
 * and, if it is not empty, starts CommitTask. The task's doInBackground calls
 * RequestServer.commitFeedback and takes the "code" field, and onPostExecute shows success only
 * for code "130100". Any other result, including a missing code, shows failure.
 */
package com.telverio.weagent.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telverio.weagent.R;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SharedPreferenceUtil;
import com.telverio.weagent.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 功能： 意见反馈activity
 * </pre>
 */
public class Feedback extends Activity implements View.OnClickListener {

    private SharedPreferenceUtil preferenceUtil;
    private SharedPreferences preferences;
    private TextView title;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        // Loads the user from the "weAgent" preferences into the shared SharedPreferenceUtil, the
        // same way the other screens do on creation.
        preferenceUtil = SharedPreferenceUtil.getInstance();
        preferences = getSharedPreferences("weAgent", MODE_PRIVATE);
        preferenceUtil.setUser(preferences);
    }


    private void initView() {
        title = (TextView) findViewById(R.id.title_view);
        title.setText("反馈");
        content = (EditText) findViewById(R.id.et_content);

        findViewById(R.id.btn_commit).setOnClickListener(this);
    }


    /**
     * Written on the main thread in onClick and read later by CommitTask's background thread,
     * which uses whatever value it holds when the task runs.
     */
    private String commitContent = "";

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_commit:
                commitContent = content.getText().toString();
                // Only the exact empty string is refused; text of only spaces is sent.
                if( ! "".equals(commitContent)) {
                    // Each tap starts a new task, so repeated taps send the feedback more than
                    // once.
                    CommitTask task = new CommitTask();
                    task.execute();
                }else {
                    Util.toast("问题描述不能为空", this);
                }
                break;
        }
    }


    private class CommitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty if the response has no "code", which onPostExecute reports as failure.
            String code = "";

            JSONObject object = RequestServer.commitFeedback(commitContent);
            try {
                code = object.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return code;
        }

        @Override
        protected void onPostExecute(String s) {
            // Any code other than "130100" is a failure. Example: a code of "" after a
            // JSONException shows "提交失败!".
            if (("130100").equals(s)) {
                // 130100    提交成功
                Util.toast("提交成功!", Feedback.this);
            } else {
                Util.toast("提交失败!", Feedback.this);
            }
        }
    }

    /**
     * 标题栏返回按钮
     */
    public void title_button(View v) {
        finish();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Feedback");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Feedback");
        MobclickAgent.onPause(this);
    }


}
