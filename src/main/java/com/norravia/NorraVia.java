/*
 * Places a WeChat app payment order. wxPay stores the order fields, then a background thread POSTs
 * them as one JSON object to the order URL and parses the reply's err, appid and token_id. Results
 * go back through handler as message codes 0, 1 or 2. Code 0 triggers goPay, which passes the
 * token and appid to PayPlugin.
 */
package com.norravia;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NorraVia {
	private String TAG = "NorraVia"; 
	/**
	 * Read from the norravia.url system property when the instance is created, falling back to the
	 * built-in address when the property is unset.
	 */
	private final String url=System.getProperty("norravia.url", "http://203.0.113.10/norravia");//下单URL, 可由 norravia.url 设置
	/**
	 * Static, so the value from the last successful reply is shared by every instance.
	 */
	public static String appid="";         //服务器返回的APPID
	private String token_id="";  		  //服务器返回预支付订单号
	private Activity activity;		      //Activity传递过来的景象上下文
	private int cid=0;//cId 平台申请的合约id编码
	private String orderno="";//orderNo 商户系统订单号
	private int total_fee=0;//int amount 交易价格：分为单位
	private String title="";//String submerchantName 商户名称
	private String attach="";//String attach 透传参数
    /**
     * description 微信支付方法,签约开通的cid(机构商户号)和商户系统订单号orderNo,
     * title="商户名称"，attach="透传参数"
     */
	
    public void wxPay(final Activity act,final int cid,final String orderno,final int amount,final String submerchantName,final String attach){
        // These fields are written before the thread starts, so the worker sends this call's
        // values; a second call on the same instance overwrites them.
        activity=act;
        this.cid=cid;                        //cId  平台申请的合约id编码
        this.orderno=orderno;                //orderNO 订单编号
        this.total_fee=amount;  	//交易价格：分为单位	
        this.title=submerchantName;   	     //交易名称
        this.attach=attach;		              //透传参数 
		new Thread(new Runnable(){
			public void run(){				
		try{
			URL u=new URL(url);			
			HttpURLConnection conn=(HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(5*1000);			
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			ValuePair vp=null;
			List<ValuePair> values=new ArrayList<ValuePair>();
			// cid and total_fee are autoboxed to Integer, so ValuePair writes them unquoted, e.g.
			// "cid": 12, while the string fields are quoted and escaped.
			vp=new ValuePair("cid",NorraVia.this.cid);  
			values.add(vp);
			vp=new ValuePair("orderno",NorraVia.this.orderno);
			values.add(vp);
			vp=new ValuePair("total_fee",total_fee);
			values.add(vp);
			vp=new ValuePair("title",title);
			values.add(vp);
			vp=new ValuePair("attach",NorraVia.this.attach);
			values.add(vp);
			// ArrayList.toString joins the elements with ", " inside brackets, e.g. ["cid": 12,
			// "orderno":"A1", ...]; getJsonString swaps the brackets for braces.
			String j=values.toString();
			j=getJsonString(j);   //委托客户端 转成Json字符串提交
			OutputStream os=conn.getOutputStream();
			os.write(j.getBytes());
			os.flush();
			os.close();
			// Any status other than 200 is shown to the user as a network failure (code 2).
			if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){				
				String result=streamToString(conn.getInputStream());//接受服务端的返回值
				if(result==null) throw new IOException("streamToString failed");//读取失败按网络失败处理
				JSONObject jsonObject=new JSONObject(result);  //转换成Json类型 
				System.out.print("Order:状态码："+jsonObject.getInt("err") );
				System.out.print("Order:AppID："+jsonObject.optString("appid") );
				System.out.print("Order:Token_ID:"+jsonObject.optString("token_id") );
				// getInt throws JSONException when err is missing; that exception is caught below
				// without sending a message, so no toast appears.
				int err=jsonObject.getInt("err");
				if(err==0){
					// Both fields are set before message 0 is sent, so goPay reads this reply's
					// values.
					appid=jsonObject.getString("appid");
					token_id=jsonObject.getString("token_id");
					handler.sendEmptyMessage(0);
				}
				else{
					handler.sendEmptyMessage(1);
				}
			}
			else{
				handler.sendEmptyMessage(2);
			}
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Covers connection, write and read failures, and also the null result from
			// streamToString.
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			}
		}).start();		
	}
	//Handler用来处理异步线程返回的数据结果
	private Handler handler=new Handler(){
		// Bound to the Looper of the thread that constructed NorraVia, because the field
		// initializer passes no Looper. Code 0 means success, 1 means a non-zero err, and 2 means
		// an HTTP or I/O failure.
		public void handleMessage(Message msg){
		switch(msg.what){
		case 0:
     			Toast.makeText(activity, "前往微信支付...", Toast.LENGTH_SHORT).show();
     			goPay();    			
     			break;
     	case 1:
     			Toast.makeText(activity, "下单失败-1", Toast.LENGTH_SHORT).show();	 
     			break;
     	case 2:
		 		Toast.makeText(activity, "网络连接失败,请检查网络", Toast.LENGTH_SHORT).show();
		 		break;       	
		}
		};
	};	  
	//微信支付     
		private void goPay(){
				// Uses the token_id and appid from the last successful order reply and the
				// activity given to wxPay.
				RequestMsg msg = new RequestMsg();
				msg.setTokenId(token_id);
				//微信APP支付
				msg.setTradeType(MainApplication.WX_APP_TYPE);
				msg.setAppId(appid);
				PayPlugin.unifiedAppPay(activity, msg);		
		}		
		
	/**
	 * Reads the whole stream in 1024-byte chunks and decodes it with the platform default charset;
	 * any exception is logged and returns null.
	 */
	private String streamToString(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 将流中的数据循环读入到数据中
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			byte[] byteArray = baos.toByteArray();//读到的内容转换成byte数组
			return new String(byteArray);//将byte数组转换成String		
		} catch (Exception e) {
			Log.e(TAG,"streamToString--->" + e.toString());
			return null;
		}

	}
	/**
	 * 将字符串转成JSON格式的字符串
	 * @param str 传入的字符串
	 * @return 传回JSON格式的字符串
	 */
	private String getJsonString(String str) {
		// Expects str to start with [ and end with ]; e.g. "[a, b]" becomes "{a, b}". After index
		// 0 is deleted and "{" is inserted, the length equals str.length() again, so
		// str.length()-1 still points at the closing bracket; an empty str throws
		// StringIndexOutOfBoundsException.
		StringBuilder strx=new StringBuilder(str);
		strx.deleteCharAt(0);//删除[ 符号
		strx.insert(0, "{");
		strx.deleteCharAt(str.length()-1);//删除] 符号
		strx.append("}");
		try {
			return strx.toString();
		} catch (Exception e) {
			e.printStackTrace();	
			return null;
		}
	}
}
