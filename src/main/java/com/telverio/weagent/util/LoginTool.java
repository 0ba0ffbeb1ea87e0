package com.telverio.weagent.util;

/**
 * Maps login response codes to ints 0 to 6 for the UI.
 */
public class LoginTool {
	
	/**
	 * 根据返回的code分别处理.
	 * 0 - 登陆成功.
	 * 1 - 该用户不存在.
	 * 2 - 房友通经纪人验证失败（仅针对房友通系统的用户），请更改管理后台经纪人验证未通过的错误信息.
	 * 3 - wetown系统账号尚未开通，请联系管理员开通。（仅针对wetown系统的账号）.
	 * 4 - 用户名或者密码错误.
	 * 5 - 服务器连接错误.
	 * 6 - 服务器处理错误.
	 * 
	 * @param code
	 * @return
	 */
	public int forDifferentResponse(String code){
		// Unknown codes return 0, which is indistinguishable from success "010100". A null code
		// throws.
		int handleCode = 0;
		
		if (code.equals("010100")) {	// 登陆成功.
			handleCode = 0;
		} else if (code.equals("010101")) {	// 该用户不存在.
			handleCode = 1;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误.
			handleCode = 5;
		} else if (code.equals("010102")){
			//仅针对房友通系统的用户
			handleCode = 2;
		} else if (code.equals("010103")){
			//wetown系统账号
			handleCode = 3;
		} else if (code.equals("010104")){
			//用户名或者密码错误
			handleCode = 4;
		} else if (code.equals("010105")){
			//服务器处理错误
			handleCode = 6;
		}
		
		return handleCode;
	}
}
