// Stand-in for the app's goods server (the shop's data service): answers the API that the app
// calls (data, focus, upnum, img, update, feedback, item) on the loopback address only, all
// computed from a local data file (stubs/goods.json). Dates in the data are offsets from the day
// the server starts: start 0 = today 00:00:00, any other start = that day 09:00:00, and
// etime = stime + days.
package goodsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the data file once in the constructor and fixes every goods' stime and etime there, then
 * serves all paths through one handler that dispatches on the path and writes each reply with
 * send, which sets the body length and closes the stream. Malformed query values surface as
 * IllegalArgumentException from parseInt, parseDouble or the zq and px checks, and become a 400
 * reply naming the value. The data page keeps goods whose zone (zq, default 1) and optional fl, sx
 * and kw filters all match, and sorts them by sellcount (the default for zq 4) or by now_price. It
 * returns page fy in slices of 15, so fy=2 yields list indexes 15 to 29 and fy below 1 an empty
 * page. Only latestVersion, replaceable through setLatestVersion, and the synchronized feedback
 * list, copied out by getFeedbacks, change after start.
 */
public class GoodsServer {

	private static final int PAGE_SIZE = 15;

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer server;

	private final DataFile data;

	private volatile String latestVersion;

	private final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());

	public GoodsServer(int port, String dataPath) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataPath), StandardCharsets.UTF_8)) {
			data = gson.fromJson(reader, DataFile.class);
		}
		latestVersion = data.latest_version;
		LocalDate startDay = LocalDate.now();
		for (Goods goods : data.goods) {
			LocalDate day = startDay.plusDays(goods.start);
			goods.stime = goods.start == 0 ? day.atStartOfDay() : day.atTime(9, 0, 0);
			goods.etime = goods.stime.plusDays(goods.days);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new Handler());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void setLatestVersion(String version) {
		this.latestVersion = version;
	}

	/** Texts received by POST feedback, oldest first. */
	public List<String> getFeedbacks() {
		synchronized (feedbacks) {
			return new ArrayList<String>(feedbacks);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		String dataPath = args.length > 1 ? args[1] : "stubs/goods.json";
		GoodsServer goodsServer = new GoodsServer(port, dataPath);
		goodsServer.start();
		System.out.println("GoodsServer listening on http://127.0.0.1:" + port + "/ with " + dataPath);
	}

	private class Handler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				String host = exchange.getRequestHeaders().getFirst("Host");
				String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
				if (path.equals("/feedback")) {
					if (!"POST".equals(exchange.getRequestMethod())) {
						send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
						return;
					}
					String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					feedbacks.add(text);
					System.out.println("feedback: " + text);
					sendJson(exchange, Collections.singletonMap("status", 1));
				} else if (path.equals("/data")) {
					sendJson(exchange, goodsPage(query, base));
				} else if (path.equals("/focus")) {
					sendJson(exchange, focusList(base));
				} else if (path.equals("/upnum")) {
					Map<String, String> num = Collections.singletonMap("num", String.valueOf(countStartingToday()));
					sendJson(exchange, Collections.singletonMap("res", Collections.singletonList(num)));
				} else if (path.equals("/update")) {
					sendJson(exchange, Collections.singletonMap("version", latestVersion));
				} else if (path.startsWith("/img/") && path.endsWith(".jpg")) {
					byte[] image = image(path.substring("/img/".length(), path.length() - ".jpg".length()));
					if (image == null) {
						notFound(exchange);
					} else {
						send(exchange, 200, "image/jpeg", image);
					}
				} else if (path.startsWith("/item/")) {
					Goods goods = findGoods(path.substring("/item/".length()));
					if (goods == null) {
						notFound(exchange);
					} else {
						send(exchange, 200, "text/html; charset=utf-8", itemPage(goods).getBytes(StandardCharsets.UTF_8));
					}
				} else {
					notFound(exchange);
				}
			} catch (IllegalArgumentException e) {
				send(exchange, 400, "text/plain; charset=utf-8", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** data?zq=Z&fy=P[&fl=G|G-C][&px=sellcount | &px=now_price&ad=a|d][&sx=SOURCE_LOW-HIGH][&kw=WORD] */
	private Map<String, Object> goodsPage(Map<String, String> query, String base) {
		String zq = query.containsKey("zq") ? query.get("zq") : "1";
		LocalDateTime now = LocalDateTime.now();
		LocalDate today = now.toLocalDate();
		List<Goods> list = new ArrayList<Goods>();
		for (Goods goods : data.goods) {
			boolean started = !goods.stime.isAfter(now);
			boolean inZone;
			switch (zq) {
			case "1":
				inZone = started;
				break;
			case "2":
				inZone = started && goods.now_price <= 9.9;
				break;
			case "3":
				inZone = started && goods.now_price <= 20;
				break;
			case "4":
				inZone = goods.stime.toLocalDate().equals(today);
				break;
			case "5":
				inZone = !started;
				break;
			default:
				throw new IllegalArgumentException("zq=" + zq);
			}
			if (inZone && matchesCategory(goods, query.get("fl")) && matchesFilter(goods, query.get("sx"))
					&& matchesKeyword(goods, query.get("kw"))) {
				list.add(goods);
			}
		}
		String px = query.get("px");
		if ("sellcount".equals(px) || (px == null && zq.equals("4"))) {
			list.sort(Comparator.comparingInt((Goods g) -> g.sellcount).reversed());
		} else if ("now_price".equals(px)) {
			Comparator<Goods> byPrice = Comparator.comparingDouble((Goods g) -> g.now_price);
			list.sort("d".equals(query.get("ad")) ? byPrice.reversed() : byPrice);
		} else if (px != null) {
			throw new IllegalArgumentException("px=" + px);
		}
		int page = query.containsKey("fy") ? parseInt(query.get("fy"), "fy") : 1;
		List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();
		int from = (page - 1) * PAGE_SIZE;
		for (int i = Math.max(from, 0); page >= 1 && i < list.size() && i < from + PAGE_SIZE; i++) {
			res.add(goodsJson(list.get(i), base));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("status", 1);
		answer.put("count", res.size());
		answer.put("res", res);
		return answer;
	}

	/** fl=G or fl=G-C; G 0 means all groups, C 0 (or none) all children of G. */
	private static boolean matchesCategory(Goods goods, String fl) {
		if (fl == null) {
			return true;
		}
		String[] wanted = fl.split("-");
		int group = parseInt(wanted[0], "fl");
		int child = wanted.length > 1 ? parseInt(wanted[1], "fl") : 0;
		if (group == 0) {
			return true;
		}
		String[] own = goods.fl.split("-");
		return Integer.parseInt(own[0]) == group && (child == 0 || Integer.parseInt(own[1]) == child);
	}

	/** sx=SOURCE_LOW-HIGH: SOURCE all, tmall or taobao; HIGH a number or "all"; bounds inclusive. */
	private static boolean matchesFilter(Goods goods, String sx) {
		if (sx == null) {
			return true;
		}
		int underscore = sx.indexOf('_');
		int dash = sx.indexOf('-', underscore + 1);
		if (underscore < 0 || dash < 0) {
			throw new IllegalArgumentException("sx=" + sx);
		}
		String source = sx.substring(0, underscore);
		double low = parseDouble(sx.substring(underscore + 1, dash), "sx");
		String highText = sx.substring(dash + 1);
		double high = highText.equals("all") ? Double.MAX_VALUE : parseDouble(highText, "sx");
		return (source.equals("all") || source.equals(goods.source)) && goods.now_price >= low && goods.now_price <= high;
	}

	private static boolean matchesKeyword(Goods goods, String kw) {
		return kw == null || goods.name.contains(kw);
	}

	private Map<String, Object> goodsJson(Goods goods, String base) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("goods_id", goods.id);
		json.put("name", goods.name);
		json.put("source", goods.source);
		json.put("isnew", goods.isnew);
		json.put("now_price", price(goods.now_price));
		json.put("ori_price", price(goods.ori_price));
		json.put("discount", String.format(Locale.ROOT, "%.1f", goods.now_price / goods.ori_price * 10));
		json.put("sellcount", String.valueOf(goods.sellcount));
		json.put("lable", goods.lable);
		json.put("stime", goods.stime.format(DATE_FORMAT));
		json.put("etime", goods.etime.format(DATE_FORMAT));
		json.put("tiny", goods.id);
		json.put("url", base + "item/" + goods.id);
		return json;
	}

	private Map<String, Object> focusList(String base) {
		List<Map<String, String>> res = new ArrayList<Map<String, String>>();
		for (int i = 0; i < data.focus.size(); i++) {
			Map<String, String> entry = new LinkedHashMap<String, String>();
			entry.put("img", base + "img/focus" + (i + 1) + ".jpg");
			entry.put("url", data.focus.get(i).url);
			entry.put("title", data.focus.get(i).title);
			res.add(entry);
		}
		return Collections.singletonMap("res", (Object) res);
	}

	private int countStartingToday() {
		LocalDate today = LocalDate.now();
		int count = 0;
		for (Goods goods : data.goods) {
			if (goods.stime.toLocalDate().equals(today)) {
				count++;
			}
		}
		return count;
	}

	private Goods findGoods(String id) {
		for (Goods goods : data.goods) {
			if (goods.id.equals(id)) {
				return goods;
			}
		}
		return null;
	}

	/** A solid-colour JPEG whose colour comes from the goods' name (or the focus title). */
	private byte[] image(String name) throws IOException {
		String colourSource;
		int width;
		int height;
		Goods goods = findGoods(name);
		if (goods != null) {
			colourSource = goods.name;
			width = 200;
			height = 200;
		} else if (name.matches("focus[1-9][0-9]*") && Integer.parseInt(name.substring(5)) <= data.focus.size()) {
			colourSource = data.focus.get(Integer.parseInt(name.substring(5)) - 1).title;
			width = 400;
			height = 160;
		} else {
			return null;
		}
		float hue = (colourSource.hashCode() & 0x7fffffff) % 360 / 360f;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(hue, 0.45f, 0.85f));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static String itemPage(Goods goods) {
		String name = escapeHtml(goods.name);
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>\n"
				+ "<body><h1>" + name + "</h1>\n"
				+ "<p>现价 ￥" + price(goods.now_price) + " <del>￥" + price(goods.ori_price) + "</del></p>\n"
				+ "<p>" + goods.sellcount + "人已买</p>\n"
				+ "<p>开始 " + goods.stime.format(DATE_FORMAT) + " 结束 " + goods.etime.format(DATE_FORMAT) + "</p>\n"
				+ "</body></html>\n";
	}

	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String price(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	private static int parseInt(String text, String name) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + "=" + text);
		}
	}

	private static double parseDouble(String text, String name) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(name + "=" + text);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	private void sendJson(HttpExchange exchange, Object answer) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The data file: stubs/goods.json. */
	private static class DataFile {
		String latest_version;
		List<Focus> focus;
		List<Goods> goods;
	}

	private static class Focus {
		String title;
		String url;
	}

	private static class Goods {
		String id;
		String name;
		String source;
		String fl;
		int isnew;
		double now_price;
		double ori_price;
		int sellcount;
		String lable;
		int start;
		int days;
		transient LocalDateTime stime;
		transient LocalDateTime etime;
	}
}
