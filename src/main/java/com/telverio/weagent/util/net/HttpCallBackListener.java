/*
 * Callback for the news tasks: onFinish receives the result rows, and onError receives the marker
 * string.
 */
package com.telverio.weagent.util.net;

import org.json.JSONArray;

/*
 * 异步代码请求后返回结果的处理
 */
public interface HttpCallBackListener {
	void onFinish(JSONArray Jsonarray);
	void onError(String errorcode);
}
