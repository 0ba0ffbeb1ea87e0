package com.telverio.weagent.activity;

import android.app.Activity;

/**
 * 引导页、注册、找回密码等页面的基类.
 */
public class BaseActivityDemo extends Activity {
}
