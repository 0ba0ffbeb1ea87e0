/*
 * Drives phone-number sign-up in two steps: fetching a verification code for the entered number,
 * then submitting number, password, repeated password and code. Both steps check input on the UI
 * thread, then make the network call on a new Thread and report back by posting an int what to
 * handler. The handler shows a toast and, where the code fetch failed, re-enables the get-code
 * button. A fetch stores checkNum and sets isGetCheckNum, and handling it stamps start.
 * Registration is sent only when the typed code equals checkNum within 120000 ms of start; on
 * success Login opens and this screen finishes.
 */
package com.telverio.weagent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telverio.weagent.R;
import com.telverio.weagent.util.RegisterTool;
import com.telverio.weagent.util.RequestServer;
import com.telverio.weagent.util.SqlUtil;
import com.telverio.weagent.util.Util;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseActivityDemo {
    private TextView mTextView;
    /**
     * Code from the last successful fetch, written on the worker thread in getChecked and compared
     * by register1 with the typed code; null until a fetch succeeds.
     */
    private String checkNum;
    private RegisterTool mRegisterTool;
    private EditText editUsername, editPassword, editRepeatPassword, editCheck;
    /**
     * Response code string of the latest fetch, parsed out of responseString on the worker thread.
     */
    private String code = "";
    private TextView btn_get;
    /**
     * Time in ms at which handler processed CHECKSUCCESS; register1 treats the code as expired
     * once more than 120000 ms have passed since then.
     */
    private long start = 0;
    private String responseString = "";
    /**
     * Set only after a fetch reports CHECKSUCCESS, and cleared by register1 when the code has
     * expired, so another fetch is then required.
     */
    private boolean isGetCheckNum = false;

    /**
     * The ints returned by RegisterTool.forDifferentResponse and Util.getCheckNum are posted as
     * what; a value with no case in handler does nothing.
     */
    private static final int SUCCESS = 0;
    private static final int PHONENUMERROR = 1;
    private static final int REGISTERED = 2;
    private static final int PASSWORDWRONG = 3;
    private static final int NOTSAME = 4;
    private static final int LINKERROR = 5;
    private static final int CHECKSUCCESS = 10;
    private static final int REGISTERFAIL = 11;
    private static final int WRONGPHONENUMINCHECK = 12;
    private static final int PHONEREGISTERED = 13;
    private static final int REGISTEREDINCHECK = 16;


    private static final String GETCHECKSUCCESS = "获取验证码成功！";
    private static final String REGISTERSUCCESS = "注册成功！";
    private static final String REGISTERFAILED = "注册失败！";
    private static final String UNABLELINKSERVER = "无法连接服务器！";
    private static final String WRONGPHONENUM = "错误的手机号码！";
    private static final String REGISTEREDPHONE = "号码已注册！";
    private static final String WRONGPASSWORD = "密码错误，长度只能在6和16之间！";
    private static final String DIFFERENTPASSWORDTWOTIMES = "两次输入的密码不一致！";

    /**
     * Created while the activity is constructed, so it runs on that thread's Looper and
     * worker-thread messages are handled where views may be touched. Cases tied to the code fetch
     * re-enable the button that getChecked disabled. Cases 1 to 4 only toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Records a custom analytics event, then opens Login; finish() removes Register
                // from the back stack.
                case SUCCESS:
                    Properties properties = new Properties();
                    properties.setProperty("类型", "注册");
                    StatService.trackCustomKVEvent(Register.this, "新用户注册", properties);
                    toast(REGISTERSUCCESS);
                    Intent intent = new Intent();
                    intent.setClass(Register.this, Login.class);
                    startActivity(intent);
                    finish();
                    break;
                case PHONENUMERROR:
                    toast(WRONGPHONENUM);
                    break;
                case REGISTERED:
                    toast(REGISTEREDPHONE);
                    break;
                case PASSWORDWRONG:
                    toast(WRONGPASSWORD);
                    break;
                case NOTSAME:
                    toast(DIFFERENTPASSWORDTWOTIMES);
                    break;
                // Posted by register1 when the response code is SERVERERROR; it also restores the
                // get button.
                case LINKERROR:
                    btn_get.setClickable(true);
                    btn_get.setBackgroundResource(R.color.vertification_nor);
                    toast(UNABLELINKSERVER);
                    break;
                case CHECKSUCCESS:
                    // Keeps the button disabled for 120000 ms (2 minutes), the same window
                    // register1 allows before a code expires.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_get.setClickable(true);
                            btn_get.setBackgroundResource(R.color.vertification_nor);
                        }
                    }, 120000);
                    // The clock starts when the UI thread handles the message, after the worker
                    // has already stored checkNum.
                    start = System.currentTimeMillis();
                    toast(GETCHECKSUCCESS);
                    break;
                case REGISTERFAIL:
                    btn_get.setClickable(true);
                    btn_get.setBackgroundResource(R.color.vertification_nor);
                    toast(REGISTERFAILED);
                    break;
                case WRONGPHONENUMINCHECK:
                    btn_get.setClickable(true);
                    btn_get.setBackgroundResource(R.color.vertification_nor);
                    toast(WRONGPHONENUM);
                    break;
                case PHONEREGISTERED:
                    btn_get.setClickable(true);
                    btn_get.setBackgroundResource(R.color.vertification_nor);
                    toast(REGISTEREDPHONE);
                    break;
                case REGISTEREDINCHECK:
                    btn_get.setClickable(true);
                    btn_get.setBackgroundResource(R.color.vertification_nor);
                    toast(REGISTEREDPHONE);
                    break;
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mTextView = (TextView) findViewById(R.id.title_view);
        mTextView.setText("注册账号");
        btn_get = (TextView) findViewById(R.id.get);
        // Makes the TextView act as the get-code button; getChecked disables it while a fetch is
        // pending.
        btn_get.setClickable(true);
        btn_get.setFocusable(true);
        btn_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChecked(v);
            }
        });
        // Used on the register worker thread to turn the response code string into a handler what
        // value.
        mRegisterTool = new RegisterTool();
        editUsername = (EditText) findViewById(R.id.editText1);
        editPassword = (EditText) findViewById(R.id.editText2);
        editRepeatPassword = (EditText) findViewById(R.id.editText3);
        editCheck = (EditText) findViewById(R.id.editText8);
    }

    /**
     * Checks stop at the first failure, in this order: phone format, empty code, no code fetched,
     * code mismatch, expiry, empty fields, password validity, then password match. Only when all
     * pass is the request sent on a worker thread. Example: a code stamped at start=1000 and
     * submitted at 125000 gives 124000 > 120000, so the expiry toast shows.
     */
    public void register1(View v) {
        if (!(Util.isMobileNum(editUsername.getText().toString()))) {
            Toast.makeText(Register.this, "请输入正确的手机号",Toast.LENGTH_SHORT ).show();
        } else if (editCheck.getText().toString().equals("")) {
            Toast.makeText(Register.this, "验证码不能为空！",Toast.LENGTH_SHORT ).show();
        } else if (!isGetCheckNum) {
            toast("您还没有获取到验证码，别太急哦！");
        } else if (!(editCheck.getText().toString().equals(checkNum))) {
            Toast.makeText(Register.this, "验证码不正确",Toast.LENGTH_SHORT ).show();
        } else if (System.currentTimeMillis() - start > 120000) {
            toast("验证码超时，请重新申请！");
            // After this the not-fetched check rejects every attempt until getChecked succeeds
            // again.
            isGetCheckNum = false;
        } else if (!(editUsername.getText().toString().equals(""))
                && !(editPassword.getText().toString().equals(""))
                && !(editRepeatPassword.getText().toString().equals(""))
                && editUsername != null && editPassword != null
                && editRepeatPassword != null
                && !(editCheck.getText().toString().equals(""))
                && editCheck != null) {
            // The password must pass SqlUtil.isValid and Util.isPassword, and the repeat must pass
            // SqlUtil.isValid; otherwise both fields are cleared.
            if (SqlUtil.isValid(editPassword.getText().toString())&&Util.isPassword(editPassword.getText().toString())&&SqlUtil.isValid(editRepeatPassword.getText().toString())) {
                if (!(editPassword.getText().toString()).equals(editRepeatPassword.getText().toString())) {
                    toast("两次输入的密码不一致,请重新输入！");
                    // Clearing both fields makes the user retype the whole pair.
                    editPassword.setText("");
                    editRepeatPassword.setText("");
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject ResponsejsonObject = new JSONObject();
                            // Blocking network call, which is why it runs off the UI thread; the
                            // EditText views are passed rather than their strings.
                            ResponsejsonObject = RequestServer.RequestForRegister(editCheck.getText().toString(), editUsername, editPassword, editRepeatPassword);
                            try {
                                // SERVERERROR is checked before the tool mapping and becomes
                                // LINKERROR; every other code goes through RegisterTool.
                                if (ResponsejsonObject.getString("code").equals("SERVERERROR"))
                                    handler.obtainMessage(LINKERROR).sendToTarget();
                                else {
                                    String str = ResponsejsonObject.getString("code");
                                    int ResponseCode = mRegisterTool.forDifferentResponse(str);
                                    handler.obtainMessage(ResponseCode).sendToTarget();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }.start();
                }
            } else {
                editPassword.setText("");
                editRepeatPassword.setText("");
                Toast.makeText(Register.this, "密码包含了非法字符，请重新输入。",Toast.LENGTH_SHORT ).show();
            }

        } else
            Toast.makeText(Register.this, "请完整信息",Toast.LENGTH_SHORT ).show();
    }

    /**
     * Checks the number is non-empty, passes SqlUtil.isValid and has mobile format, then disables
     * the button and fetches a code with the purpose string register on a worker thread. The
     * button stays disabled until handler re-enables it: right away on a handled failure, 120000
     * ms after success.
     */
    public void getChecked(View v) {
        if (editUsername.getText().toString().equals("")){
            toast("号码不能为空！");
        }else if(!SqlUtil.isValid(editUsername.getText().toString())){
            editUsername.setText("");
            Toast.makeText(Register.this, "用户名或密码包含了非法字符，请重新输入。",Toast.LENGTH_SHORT ).show();
        }else if (!Util.isMobileNum(editUsername.getText().toString())){
            toast("手机号码格式不正确!");
        }else {
            btn_get.setClickable(false);
            btn_get.setBackgroundResource(R.color.vertification_press);
            new Thread() {
                @Override
                public void run() {
                    // responseString and code are fields, written here on the worker thread.
                    responseString = Util.Checked(editUsername, "register");
                    code = Util.getCode(responseString);
                    Message msg = new Message();
                    // Only a CHECKSUCCESS result stores checkNum and sets isGetCheckNum, both
                    // before the message is sent.
                    if (Util.getCheckNum(code) == CHECKSUCCESS) {
                        isGetCheckNum = true;
                        checkNum = Util.getResult(responseString);
                        msg.what = Util.getCheckNum(code);
                        handler.sendMessage(msg);
                    } else
                        handler.obtainMessage(Util.getCheckNum(code)).sendToTarget();
                }
            }.start();
        }
    }

    public void toast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void title_button(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end plus session resume and pause are paired across onResume and onPause,
        // so the analytics time this screen.
        MobclickAgent.onPageStart("Register");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Register");
        MobclickAgent.onPause(this);
    }


}
