package com.telverio.weagent.util;

/**
 * Maps change-password response codes to small ints for the UI.
 */
public class ChangePasswordTool {
	
	/**
	 * 根据返回的code分别处理.
	 * 0 - 修改密码成功.
	 * 1 - 原密码错误.
	 * 7 - 服务器连接错误.
	 * 
	 * @param code
	 * @return
	 */
	public int forDifferentResponse(String code){
		// Any unknown code returns 0, the same as success "020400". A null code throws
		// NullPointerException.
		int handleCode = 0;
		
		if (code.equals("020400")) {	// 修改密码成功.
			handleCode = 0;
		} else if (code.equals("020401")) {	// 原密码错误.
			handleCode = 1;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误.
			handleCode = 7;
		} else if (code.equals("020402")){
			//new password format error.
			handleCode = 2;
		} else if (code.equals("020403")){
			//the third argument error.
			handleCode = 3;
		} else if (code.equals("020404")){
			//the third argument missing
			handleCode = 4;
		} else if (code.equals("020405")){
			//json format error
			handleCode = 5;
		} else if (code.equals("020406")){
			//current wa is not login
			handleCode = 6;
		}
		
		return handleCode;
	}
}
