// Stand-in for the payment SDK's MainApplication: only the constant NorraVia uses.
package com.switfpass.pay;

public class MainApplication {
	public static final String WX_APP_TYPE = "pay.weixin.app";  //微信APP支付
}
