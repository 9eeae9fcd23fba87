/*
 * Constants shared by the sharing code; holds a platform app id as a string.
 */
package com.cyridex.yewen.support.share;

/**
 * 分享平台的常量
 */
public class ShareConstans {

	public static final String TENCENT_APP_ID = "100000001";
}
