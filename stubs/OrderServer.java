// Stand-in for the order server that NorraVia.wxPay posts to (JDK only).
// Start: java stubs/OrderServer.java <port> <appid>, then point NorraVia at it with
// -Dnorravia.url=http://127.0.0.1:<port>/norravia
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderServer {
	private static final Pattern ORDERNO = Pattern.compile("\"orderno\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Pattern TOTAL_FEE = Pattern.compile("\"total_fee\"\\s*:\\s*(-?\\d+)");

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		String appid = args[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = "";
			int status = 404;
			if (exchange.getRequestURI().getPath().equals("/norravia") && exchange.getRequestMethod().equals("POST")) {
				Matcher orderno = ORDERNO.matcher(body);
				Matcher fee = TOTAL_FEE.matcher(body);
				//下单: 订单号不为空且金额大于0
				if (orderno.find() && !orderno.group(1).isEmpty() && fee.find() && Long.parseLong(fee.group(1)) > 0)
					answer = "{\"err\":0,\"appid\":\"" + appid + "\",\"token_id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
				else
					answer = "{\"err\":1,\"appid\":\"\",\"token_id\":\"\"}";
				status = 200;
			}
			System.out.println("order " + exchange.getRequestURI() + " " + body);
			System.out.println("answer " + status + " " + answer);
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.out.println("order server on http://127.0.0.1:" + port + "/norravia, appid " + appid);
	}
}
