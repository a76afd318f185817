/*
 * Error code and message fields that response result classes extend.
 */
package com.bradavan.dtcloud.result;

public class BaseResult {
	
	public int errcode;
	
	public String errmsg;
}
