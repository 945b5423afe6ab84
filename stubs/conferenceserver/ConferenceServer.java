// Stand-in for the conference server: the JSON routes that the app calls (README) and solid-colour JPEG images.
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Data: stubs/conferenceserver/attendees.txt, read relative to the working directory. */
public class ConferenceServer {

	private static final Pattern FAVOURITE = Pattern.compile("/session/([^/]+)/favourite");
	private static final Pattern IMAGE = Pattern.compile("/static/(user|icon)/(\\d+)/(\\d+)(?:x(\\d+))?\\.jpg");
	private final List<String[]> attendees = new ArrayList<>();
	private final Map<Integer, Boolean> favourites = new ConcurrentHashMap<>();
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final HttpServer server;

	private ConferenceServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/conferenceserver/attendees.txt"), UTF_8)) {
			if (line.startsWith("#") || line.isBlank()) continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("sessions")) for (String id : f[1].split(",")) favourites.put(Integer.parseInt(id.trim()), false);
			else attendees.add(f);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static ConferenceServer start(int port) throws IOException {
		return new ConferenceServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
	}

	public static void main(String[] args) throws IOException {
		ConferenceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Conference server listening on http://127.0.0.1:" + s.getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		Matcher fav = FAVOURITE.matcher(path), img = IMAGE.matcher(path);
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (method.equals("GET") && path.equals("/people")) {
				int page = number("page", q.get("page")), limit = number("limit", q.get("limit"));
				List<String[]> all = q.getOrDefault("person_type", "attendee").equals("attendee") ? attendees : List.of();
				int from = (int) Math.min(all.size(), (page - 1L) * limit);
				ok(ex, "\"data\":" + persons(all.subList(from, (int) Math.min(all.size(), (long) from + limit))));
			} else if (method.equals("GET") && path.equals("/people/search")) {
				String text = q.get("text");
				if (text == null) throw new IllegalArgumentException("Missing parameter text");
				String t = text.toLowerCase(Locale.ROOT);
				ok(ex, "\"data\":" + persons(attendees.stream().filter(a -> (a[1] + " " + a[2]).toLowerCase(Locale.ROOT).contains(t)
						|| tags(a).stream().anyMatch(tag -> tag.toLowerCase(Locale.ROOT).contains(t)))
						.limit(number("limit", q.get("limit"))).collect(Collectors.toList())));
			} else if (method.equals("POST") && fav.matches()) {
				int id = number("session id", fav.group(1));
				Boolean now = favourites.computeIfPresent(id, (k, v) -> !v);
				if (now == null) error(ex, 404, "Unknown session " + id);
				else ok(ex, "\"favourite\":" + (now ? 1 : 0));
			} else if (method.equals("GET") && img.matches() && (img.group(1).equals("user") || img.group(4) == null)) {
				int w = number("width", img.group(3)), h = img.group(4) == null ? w : number("height", img.group(4));
				if (w > 2048 || h > 2048) throw new IllegalArgumentException("Image size above 2048: " + w + "x" + h);
				send(ex, 200, "image/jpeg", jpeg(w, h, Color.HSBtoRGB(img.group(2).hashCode() % 97 / 97f, 0.5f, 0.8f)));
			} else error(ex, 404, "Unknown path " + method + " " + path);
		} catch (IllegalArgumentException e) {
			error(ex, 400, e.getMessage());
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
		return q;
	}

	/** A positive integer, else a 400 answer. */
	private static int number(String name, String value) {
		int n = value != null && value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
		if (n > 0) return n;
		throw new IllegalArgumentException(value == null ? "Missing parameter " + name : "Parameter " + name + " is not a positive number: " + value);
	}

	private static List<String> tags(String[] a) {
		return a[9].isEmpty() ? List.of() : List.of(a[9].split(","));
	}

	private static String persons(List<String[]> list) {
		return list.stream().map(a -> "{\"id\":" + a[0] + ",\"first_name\":" + str(a[1]) + ",\"last_name\":" + str(a[2])
				+ ",\"desc\":\"\",\"position\":" + str(a[3]) + ",\"company\":" + str(a[4]) + ",\"email\":" + str(a[5])
				+ ",\"phone\":" + str(a[6]) + ",\"type\":1,\"image_timestamp\":" + a[7] + ",\"tags\":["
				+ tags(a).stream().map(ConferenceServer::str).collect(Collectors.joining(","))
				+ "],\"private_msg_public\":" + a[8] + "}").collect(Collectors.joining(",", "[", "]"));
	}

	private static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	private static void error(HttpExchange ex, int code, String message) throws IOException {
		send(ex, code, "application/json", ("{\"status\":\"error\",\"message\":" + str(message) + "}").getBytes(UTF_8));
	}

	private static void ok(HttpExchange ex, String fields) throws IOException {
		send(ex, 200, "application/json", ("{\"status\":\"ok\"," + fields + "}").getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static byte[] jpeg(int w, int h, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
