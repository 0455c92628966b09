// Stand-in for the payment SDK's PayPlugin (a billing service, not rebuilt):
// it makes no payment, the order stays unpaid; it logs what it was handed.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		Log.i("PayPlugin", "unifiedAppPay " + msg + " (stand-in: not paid)");
	}
}
