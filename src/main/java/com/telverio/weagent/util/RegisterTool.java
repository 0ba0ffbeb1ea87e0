/*
 * Maps registration reply codes to small ints: 020200→0, 020201→1, 020202→2, 020203→3, 020204→4
 * and SERVERERROR→5.
 */
package com.telverio.weagent.util;

public class RegisterTool {
	public int forDifferentResponse(String str){
		// Any other string also yields 0, the same as 020200; null input throws on equals.
		int x=0;
            if(str.equals("020200")){
            	x=0;
            }else if(str.equals("020201")){
            	x=1;
            }else if(str.equals("SERVERERROR")){
            	x=5;
            }else if(str.equals("020202")){
            	x=2;
            }else if(str.equals("020203")){
            	x=3;
            }else if(str.equals("020204")){
            	x=4;
            }
            return x;
	}
}
