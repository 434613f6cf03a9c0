// Stand-in for the shop's backend: HTTP on 127.0.0.1, state in memory, seed data from seed/*.json.
package com.evtelin.yotaapp.server;

import com.evtelin.yotaapp.pay.PayService;
import com.evtelin.yotaapp.util.DESCoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

	/** One server command: returns the reply body, or throws a Refusal. */
	public interface Command {
		JSONObject run(Call call) throws Exception;
	}

	/** A refused request: its message is shown to the user. */
	public static class Refusal extends Exception {
		public Refusal(String message) {
			super(message);
		}
	}

	/** A request: the command, its param and the caller (null when logged out). */
	public static class Call {
		public final String cmd;
		public final JSONObject param;
		public final Account user;

		Call(String cmd, JSONObject param, Account user) {
			this.cmd = cmd;
			this.param = param;
			this.user = user;
		}

		public Account need() throws Refusal {
			if (user == null) throw new Refusal("请先登录");
			return user;
		}
	}

	/** Told when the pay service reports an order paid. */
	public interface PaidHook {
		void paid(String orderNo);
	}

	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final List<PaidHook> paidHooks = new ArrayList<PaidHook>();
	public final List<Account> accounts = new ArrayList<Account>();
	public final List<String> log = new ArrayList<String>();
	private HttpServer http;
	/** Where the seed files' picture links point; seed() points them at this server. */
	private static final String SEED_PICTURES = "http://127.0.0.1/img/";
	private long nextId = 1000;

	public final AccountCommands accountArea = new AccountCommands();
	public final HomeCommands homeArea = new HomeCommands();
	public final CatalogCommands catalogArea = new CatalogCommands();
	public final OrderCommands orderArea = new OrderCommands();
	public final AddressCommands addressArea = new AddressCommands();
	public final MealCommands mealArea = new MealCommands();
	public final WalletCommands walletArea = new WalletCommands();
	public final CardCommands cardArea = new CardCommands();
	public final ServiceCommands serviceArea = new ServiceCommands();

	private BackendServer() {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		accountArea.register(this);
		homeArea.register(this);
		catalogArea.register(this);
		orderArea.register(this);
		addressArea.register(this);
		mealArea.register(this);
		walletArea.register(this);
		cardArea.register(this);
		serviceArea.register(this);
	}

	/** Starts a server on a free loopback port. */
	public static BackendServer start() {
		final BackendServer server = new BackendServer();
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				server.exchange(exchange);
			}
		});
		server.http.createContext("/img/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				server.picture(exchange);
			}
		});
		server.http.start();
		PayService.setMerchant(new PayService.Merchant() {
			@Override
			public void paid(String paymethod, String orderNo) {
				server.paid(orderNo);
			}
		});
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String cmd, Command command) {
		commands.put(cmd, command);
	}

	public void onPaid(PaidHook hook) {
		paidHooks.add(hook);
	}

	public synchronized long nextId() {
		return ++nextId;
	}

	/** Reads seed/<area>.json from the class path; its picture links point at this server. */
	public JSONObject seed(String area) {
		try {
			InputStream in = BackendServer.class.getResourceAsStream("seed/" + area + ".json");
			return new JSONObject(read(in).replace(SEED_PICTURES, url() + "img/"));
		} catch (Exception e) {
			throw new IllegalStateException("seed " + area, e);
		}
	}

	public synchronized Account account(String phone) {
		for (Account account : accounts) {
			if (account.phone.equals(phone)) return account;
		}
		return null;
	}

	synchronized void paid(String orderNo) {
		for (PaidHook hook : paidHooks) hook.paid(orderNo);
	}

	private static String read(InputStream in) throws java.io.IOException {
		return new String(bytes(in), "UTF-8");
	}

	private static byte[] bytes(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	/** A picture: one sent in the service chat, else (a seed picture) the placeholder beside the seed data. */
	private void picture(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] bytes;
		synchronized (this) {
			bytes = serviceArea.images.get(url() + path.substring(1));
		}
		if (bytes == null && !path.startsWith("/img/chat/"))
			bytes = bytes(BackendServer.class.getResourceAsStream("seed/placeholder.png"));
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private void exchange(HttpExchange exchange) throws java.io.IOException {
		String cmd = exchange.getRequestURI().getPath().substring(1);
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			String token = DESCoder.decrypt(request.getJSONObject("header").getString("token"));
			String userKey = token.substring(0, token.indexOf('_'));
			JSONObject param = request.getJSONObject("body").optJSONObject("param");
			synchronized (this) {
				Account user = null;
				for (Account account : accounts) {
					if (account.userKey.equals(userKey)) user = account;
				}
				Command command = commands.get(cmd);
				if (command == null) throw new Refusal("未知命令 " + cmd);
				if (user != null) serviceArea.flags(user);
				log.add(cmd + " " + param);
				JSONObject body = command.run(new Call(cmd, param == null ? new JSONObject() : param, user));
				reply.put("state", 1);
				reply.put("body", body == null ? new JSONObject() : body);
			}
		} catch (Refusal refusal) {
			reply = refuse(refusal.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = refuse("服务器错误");
		}
		byte[] bytes = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject refuse(String message) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("state", 0);
			reply.put("message", message);
			reply.put("body", new JSONObject());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}
}
