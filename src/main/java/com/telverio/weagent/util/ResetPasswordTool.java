/*
 * Maps a password-reset reply state string to an int result code for callers to branch on.
 */
package com.telverio.weagent.util;

public class ResetPasswordTool {
	//把重置密码接口返回的状态码转换成结果编号，未知状态码返回0
	public static int forDifferentResponse(String state){
		int result = 0;
		// state must be non-null; "020300" and unknown states both give 0.
		if (state.equals("020300")) {
			result = 0;
		} else if (state.equals("020301")) {
			result = 1;
		}
		else if (state.equals("SERVERERROR")) {
			result = 5;  //表示服务器返回错误
		}else if (state.equals("020302")) {
			result = 2;
		}else if (state.equals("020303")) {
			result = 3;
		}else if (state.equals("020304")) {
			result = 4;
		}
		return result;
		
	}

}
