/*
 * Request outcome whose defaults, -1 and a network-error message, hold until overwritten.
 */
package com.bradavan.dtcloud.push;

public class DTRequestResult {
    public int errcode = -1;
    public String errmsg = "网络错误";
}
