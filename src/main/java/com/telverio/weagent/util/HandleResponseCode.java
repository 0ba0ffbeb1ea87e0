/*
 * Maps server response code strings to small integer cases that callers switch on. Each static
 * method covers one request family, compares the code with equals, and treats the literal
 * "SERVERERROR" as a connection failure; JSONRPCClientTools puts that value under "code" when a
 * call fails. In the first five methods an unrecognised code keeps the initial 0, the same result
 * as success, while the last three send any other code to a separate value. A null code throws
 * NullPointerException, since equals is called on it.
 */
package com.telverio.weagent.util;

public class HandleResponseCode {
	
	public static int handleRadarNumCode(String code){
		int handleCode = 0;
		
		if (code.equals("100100")) {	// 获取可用雷达数成功.
			handleCode = 0;
		} else if (code.equals("100101")) {	// 暂无可用雷达.
			handleCode = 1;
		} else if (code.equals("100102")){
			//不存在该参数
			handleCode = 2;
		} else if (code.equals("100103")){
			//用户未充值雷达
			handleCode = 3;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误
			handleCode = 4;
		} 
		
		return handleCode;
	}
	
	public static int handleWantedCollection(String code){
		int handleCode = 0;
		
		// Success codes from three request families share result 0; for example "070200" returns 0
		// and "070301" returns 1.
		if (code.equals("070100") || code.equals("070200") || code.equals("070300")) {	//收藏成功
			handleCode = 0;
		} else if (code.equals("070101") || code.equals("070201") || code.equals("070301")) {	//已收藏过
			handleCode = 1;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误
			handleCode = 2;
		}
		
		return handleCode;
	}
	
	public static int handleClientDetailCode(String code){
		int handleCode = 0;
		
		if (code.equals("030400")) {	//获取客户成功
			handleCode = 0;
		} else if (code.equals("030401")) {	//未填写该客户编号
			handleCode = 1;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误
			handleCode = 2;
		}
		
		return handleCode;
	}
	
	public static int handleBlockCode(String code){
		int handleCode = 0;
		
		if (code.equals("080100")) {	//搜索成功
			handleCode = 0;
		} else if (code.equals("080101")) {	//无搜索内容
			handleCode = 1;
		} else if (code.equals("080102")){	//未填写该地产ID
			handleCode = 2;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误
			handleCode = 3;
		}
		
		return handleCode;
	}
	
	public static int handleRadarWantedListCode(String code){
		int handleCode = 0;
		
		// As above, one success and one no-points code per family; "050301" returns 1.
		if (code.equals("040300") || code.equals("050300") || code.equals("030300")) {	//使用雷达成功
			handleCode = 0;
		} else if (code.equals("040301") || code.equals("050301") || code.equals("030301")) {	//无可使用的雷达点数
			handleCode = 1;
		} else if (code.equals("SERVERERROR")){	// 服务器连接错误
			handleCode = 2;
		}
		
		return handleCode;
	}
	
	public static int handleMyCreationCode(String code){
		int handleCode = 0;
		
		// Only "090200" gives 0; any code other than SERVERERROR, such as "090201", gives 2.
		if (code.equals("090200")) {
			handleCode = 0;
		} else if (code.equals("SERVERERROR")) {	//服务器连接错误
			handleCode = 1;
		} else {
			handleCode = 2;
		}
		
		return handleCode;
	}
	
	/**
	 * Results are 10 for "070700", 3 for SERVERERROR and 11 otherwise; for example "070701" gives
	 * 11.
	 */
	public static int handleCollectCode(String code) {
		int handleCode = 0;
		
		if (code.equals("070700")) {	//收藏雷达成功
			handleCode = 10;
		} else if (code.equals("SERVERERROR")) {	//服务器连接错误
			handleCode = 3;
		} else {
			handleCode = 11;
		}
		
		return handleCode;
	}
	
	/**
	 * Same scheme with 12 and 13, sharing 3 for SERVERERROR with handleCollectCode.
	 */
	public static int handleCancelCollectCode(String code) {
		int handleCode = 0;
		
		if (code.equals("070800")) {	//取消收藏雷达成功
			handleCode = 12;
		} else if (code.equals("SERVERERROR")) {	//服务器连接错误
			handleCode = 3;
		} else {
			handleCode = 13;
		}
		
		return handleCode;
	}
}
