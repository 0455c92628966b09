/*
 * Runs NorraVia.wxPay inside Robolectric against a local HTTP server and checks the toast it
 * shows, the JSON order it posts and what reaches PayPlugin. pay builds a new server for each
 * call, points NorraVia at it through the norravia.url system property, then polls the main looper
 * until a toast appears. The server and the last posted body are shared fields, so each pay call
 * replaces what the previous one left, and stop tears both down after every test.
 */
package com.norravia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NorraViaTest {
	private HttpServer server;
	private String posted;

	//在本机的订单服务器上下单, 返回Toast文字; status 0: 服务器不在, answer null: 应答读到一半断开
	private String pay(int status, String answer) throws Exception {
		// A test may call pay several times (networkFailure does three), so the earlier server is
		// stopped first, and the toast is reset so the poll below waits for a new one.
		if (server != null)
			server.stop(0);
		ShadowToast.reset();
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// the URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/norravia", exchange -> {
			posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (answer == null) {
				// Length 0 means a chunked body; after one brace the handler throws, so the client
				// gets a truncated answer.
				exchange.sendResponseHeaders(status, 0);
				exchange.getResponseBody().write('{');
				exchange.getResponseBody().flush();
				throw new IOException("cut");
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		// The port was bound and then released, so the URL points at a port where nothing listens
		// and the connection fails.
		if (status == 0)
			server.stop(0);
		System.setProperty("norravia.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/norravia");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Posts cid 7, orderno A1, total_fee 100, the title and an attach holding a quote, which
		// the posted JSON must escape.
		new NorraVia().wxPay(activity, 7, "A1", 100, "商户", "a\"b");
		// The toast comes asynchronously, so this polls up to 100 times 50 ms (5 s), idling the
		// main looper each time; with no toast pay returns null.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("norravia.url");
	}

	@Test
	public void acceptedOrderGoesToPay() throws Exception {
		assertEquals("前往微信支付...", pay(200, "{\"err\":0,\"appid\":\"wx-test\",\"token_id\":\"T9\"}"));
		JSONObject order = new JSONObject(posted);
		assertEquals(7, order.getInt("cid"));
		assertEquals("A1", order.getString("orderno"));
		assertEquals(100, order.getInt("total_fee"));
		assertEquals("商户", order.getString("title"));
		assertEquals("a\"b", order.getString("attach"));
		assertEquals("wx-test", NorraVia.appid);
		// The PayPlugin stub logs RequestMsg.toString, whose appId= and tokenId= fields are
		// checked here.
		String log = ShadowLog.getLogsForTag("PayPlugin").get(0).msg;
		assertTrue(log, log.contains("appId=wx-test") && log.contains("tokenId=T9"));
	}

	@Test
	public void refusedOrder() throws Exception {
		assertEquals("下单失败-1", pay(200, "{\"err\":1}"));
	}

	@Test
	public void networkFailure() throws Exception {
		// A 500 status, a server that is gone and a cut answer all give the same toast.
		assertEquals("网络连接失败,请检查网络", pay(500, "{}"));
		assertEquals("网络连接失败,请检查网络", pay(0, "{}"));
		assertEquals("网络连接失败,请检查网络", pay(200, null));
	}
}
