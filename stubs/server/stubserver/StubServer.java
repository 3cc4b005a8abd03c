// Stand-in for the app's backend, for tests and the start: serves every backend host on 127.0.0.1:80 and :443 (HTTPS).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	static final String DATA_FILE = "stubs/server/stubserver/data.txt";
	static final String NEWS = "http://news.hairapp.example/mobile/";
	static final String ADMIN = "http://admin.hairapp.example/uploads/";
	static final String API = "http://api.hairapp.example/";
	static final int FEED_PAGE = 6, HAIR_PAGE = 3, ALBUM_PAGE = 12;

	public static class User {
		public final String id;
		public String name, email, password, phone, img = "";
		public final List<String> collects = new ArrayList<String>();
		/** ids of the album photos, oldest first */
		public final List<String> album = new ArrayList<String>();

		User(String id, String name, String email, String password, String phone) {
			this.id = id;
			this.name = name;
			this.email = email;
			this.password = password;
			this.phone = phone;
		}
	}

	/** Guards the data; a test that holds it keeps the server from answering meanwhile. */
	public static final Object DATA = new Object();
	private static HttpServer http;
	private static HttpsServer https;
	private static Map<String, List<String[]>> rows;
	private static Map<String, User> users;
	private static Map<String, String[]> photos;
	private static Map<String, byte[]> files;
	private static Map<String, int[]> pics;
	private static List<String[]> feedback, diagnoses;
	private static List<String> tries, plain;
	private static int seq;

	public static synchronized void start() {
		if (http != null)
			return;
		reset();
		// Each Robolectric sandbox loads its own copy of this class: the copy that ran before gives up the ports.
		Object other = System.getProperties().get("stubserver.stop");
		if (other instanceof Runnable)
			((Runnable) other).run();
		try {
			char[] pass = "changeit".toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), pass), pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			http = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), 80), 0);
			https = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.ip", "127.0.0.1"), 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", StubServer::serve);
				s.start();
			}
			System.getProperties().put("stubserver.stop", (Runnable) StubServer::stop);
		} catch (Exception e) {
			stop();
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void stop() {
		for (HttpServer s : new HttpServer[] { http, https })
			if (s != null)
				s.stop(0);
		http = https = null;
	}

	/** Back to the state of the data file. */
	public static void reset() {
		synchronized (DATA) {
			rows = new HashMap<String, List<String[]>>();
			try {
				for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8))
					if (!line.isEmpty() && !line.startsWith("#"))
						rows(line.substring(0, line.indexOf('|'))).add(line.split("\\|", -1));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			rows("poster").sort((a, b) -> Long.compare(Long.parseLong(b[5]), Long.parseLong(a[5])));
			users = new LinkedHashMap<String, User>();
			photos = new LinkedHashMap<String, String[]>();
			files = new HashMap<String, byte[]>();
			pics = new HashMap<String, int[]>();
			feedback = new ArrayList<String[]>();
			diagnoses = new ArrayList<String[]>();
			tries = new ArrayList<String>();
			plain = new ArrayList<String>();
			seq = 0;
			for (String[] u : rows("user")) {
				User user = new User(u[1], u[2], u[3], u[4], u[5]);
				if (!u[6].isEmpty())
					user.collects.addAll(Arrays.asList(u[6].split(",")));
				users.put(u[1], user);
			}
			for (String[] h : rows("hair")) {
				pics.put("/mobile/try/" + h[1] + ".png", new int[] { 180, 150, 1 });
				pics.put("/mobile/show/" + h[1] + ".png", new int[] { 100, 120, 0 });
			}
			for (String[] c : rows("second"))
				pics.put("/mobile/cat/" + c[1] + ".png", new int[] { 120, 120, 0 });
			for (String[] p : rows("poster"))
				for (int i = 1; i <= 2; i++)
					pics.put("/mobile/poster/" + p[1] + "_" + i + ".png", new int[] { num(p[6]), num(p[7]), 0 });
		}
	}

	/** The account with this id, user name or email, or null. */
	public static User user(String key) {
		synchronized (DATA) {
			for (User u : users.values())
				if (u.id.equals(key) || u.name.equals(key) || u.email.equals(key))
					return u;
			return null;
		}
	}

	/** Publishes a poster newer than all others, given as a "poster|..." line of the data file. */
	public static void addPoster(String line) {
		synchronized (DATA) {
			String[] post = line.split("\\|", -1);
			rows("poster").add(0, post);
			for (int i = 1; i <= 2; i++)
				pics.put("/mobile/poster/" + post[1] + "_" + i + ".png", new int[] { num(post[6]), num(post[7]), 0 });
		}
	}

	/** Feedback received, each {user_id, content, contact}. */
	public static List<String[]> feedback() {
		synchronized (DATA) {
			return new ArrayList<String[]>(feedback);
		}
	}

	/** Names under which the try-on pictures were stored (served at /uploads/choumeitry/). */
	public static List<String> uploads() {
		synchronized (DATA) {
			return new ArrayList<String>(tries);
		}
	}

	/** Paths of the requests that came over plain HTTP, not HTTPS. */
	public static List<String> plainRequests() {
		synchronized (DATA) {
			return new ArrayList<String>(plain);
		}
	}

	/** Diagnosis requests, each {user_id, option}. */
	public static List<String[]> diagnoses() {
		synchronized (DATA) {
			return new ArrayList<String[]>(diagnoses);
		}
	}

	private static List<String[]> rows(String kind) {
		List<String[]> list = rows.get(kind);
		if (list == null)
			rows.put(kind, list = new ArrayList<String[]>());
		return list;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			// loopj may append its params with a second '?', and some URLs start their params with '&'.
			String uri = ex.getRequestURI().toString();
			int cut = uri.replace('&', '?').indexOf('?');
			String path = (cut < 0 ? uri : uri.substring(0, cut)).replaceAll("/+$", "");
			Map<String, String> params = new HashMap<String, String>();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String form = (cut < 0 ? "" : uri.substring(cut + 1))
					+ (type.startsWith("application/x-www-form-urlencoded") ? "&" + new String(body, StandardCharsets.UTF_8) : "");
			for (String kv : form.split("[?&]"))
				if (kv.indexOf('=') > 0)
					params.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
			Object out;
			synchronized (DATA) {
				if (!(ex instanceof HttpsExchange))
					plain.add(path);
				out = route(path, params, type.startsWith("multipart/") ? part(type, body) : null);
			}
			if (out == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else if (out instanceof byte[])
				send(ex, 200, ((byte[]) out)[1] == 'P' ? "image/png" : "image/jpeg", (byte[]) out);
			else
				send(ex, 200, "application/json; charset=utf-8",
						out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The file part "uploadedfile" of a multipart body as {filename, content as ISO-8859-1}, or null. */
	private static String[] part(String type, byte[] body) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int nameAt = text.indexOf("name=\"uploadedfile\"");
		if (nameAt < 0)
			return null;
		int start = text.indexOf("\r\n\r\n", nameAt) + 4;
		int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9).trim(), start);
		Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(nameAt, start));
		return new String[] { m.find() ? m.group(1) : "", text.substring(start, end) };
	}

	private static Object route(String path, Map<String, String> params, String[] part) throws IOException {
		User user = users.get(params.get("user_id"));
		switch (path) {
		case "/Mcmperson/userlogin": {
			User found = null;
			for (User one : users.values())
				if (one.name.equals(params.get("name")) || one.email.equals(params.get("name")))
					found = one;
			if (found == null)
				return fail("用户不存在");
			if (!found.password.equals(params.get("pwd")))
				return fail("密码错误");
			return obj("result", 1, "user_id", found.id, "username", found.name, "img", found.img);
		}
		case "/Mcmperson/userloginByother": {
			String name = params.get("type") + "_" + params.get("uid");
			User found = user(name);
			if (found == null) {
				found = newUser(name, "", "", "");
				found.img = "null".equals(params.get("img")) ? "" : params.get("img");
			}
			return obj("result", 1, "user_id", found.id, "username", found.name, "img", found.img);
		}
		case "/Mcmperson/userregister":
			for (User one : users.values()) {
				if (one.email.equals(params.get("email")))
					return fail("该邮箱已被注册");
				if (one.name.equals(params.get("username")))
					return fail("该昵称已被使用");
			}
			user = newUser(params.get("username"), params.get("email"), params.get("password"), params.get("phone"));
			return obj("result", 1, "user_id", user.id, "username", user.name);
		case "/Mcmperson/changepwd":
			if (user == null || !user.password.equals(params.get("oldpassword")))
				return fail("原密码错误");
			user.password = params.get("newpassword");
			return obj("result", 1);
		case "/Mcmperson/bindphone":
			if (user == null)
				return fail("绑定失败");
			user.phone = params.get("phone");
			return obj("result", 1);
		case "/Mcmperson/feedback":
			feedback.add(new String[] { params.get("user_id"), params.get("content"), params.get("contact") });
			return obj("result", 1);
		case "/Mcmperson/headupload":
			if (user == null || part == null)
				return fail("上传失败");
			user.img = ADMIN + store("head/", "head" + user.id + "_" + (++seq) + ext(part[0]), part[1]);
			return obj("result", 1, "img", user.img);
		case "/Mcmperson/tryupload": {
			if (part == null)
				return fail("上传失败");
			String name = System.currentTimeMillis() + "_" + (++seq) + ext(part[0]);
			store("choumeitry/", name, part[1]);
			tries.add(name);
			return obj("result", 1, "name", name);
		}
		case "/Mcmperson/upload": {
			if (user == null || part == null)
				return fail("上传失败");
			String id = String.valueOf(++seq);
			String[] photo = { id, ADMIN + store("album/", id + ext(part[0]), part[1]), now(), user.id };
			photos.put(id, photo);
			user.album.add(id);
			return obj("result", 1, "user_photos_id", id, "img", photo[1], "add_time", photo[2], "user_id", user.id);
		}
		case "/Mcmperson/myupload": {
			List<Object> items = new ArrayList<Object>();
			for (int i = user == null ? -1 : user.album.size() - 1; i >= 0; i--)
				items.add(obj("user_photos_id", user.album.get(i), "img", photos.get(user.album.get(i))[1], "add_time",
						photos.get(user.album.get(i))[2], "user_id", user.id));
			return page(items, ALBUM_PAGE, params);
		}
		case "/Mcmperson/uploaddel": {
			String[] photo = photos.get(params.get("user_photos_id"));
			if (user == null || photo == null || !photo[3].equals(user.id))
				return fail("删除失败");
			photos.remove(photo[0]);
			user.album.remove(photo[0]);
			files.remove(photo[1].substring(ADMIN.length()));
			return obj("result", 1);
		}
		case "/Mcmperson/mycollect": {
			List<Object> items = new ArrayList<Object>();
			for (int i = user == null ? -1 : user.collects.size() - 1; i >= 0; i--)
				items.add(poster(poster(user.collects.get(i)), user));
			return page(items, FEED_PAGE, params);
		}
		case "/Mcmperson/diagnose":
			diagnoses.add(new String[] { params.get("user_id"), params.get("option") });
			return diagnose(String.valueOf(params.get("option")).split(","), user);
		case "/Mcmphotos/index":
		case "/Mcmphotos/grouprefersh":
		case "/Mcmphotos/recommendgroup":
		case "/Mcmphotos/grouprecomrefersh":
		case "/Mcmphotos/groupcateDetail":
		case "/Mcmphotos/groupcaterefersh":
			return feed(path, params, user);
		case "/Mcmphotos/photos": {
			String[] post = poster(params.get("group_id"));
			if (post == null)
				return fail("没有这个专辑");
			List<Object> data = new ArrayList<Object>();
			for (int i = 1; i <= 2; i++)
				data.add(obj("img", NEWS + "poster/" + post[1] + "_" + i + ".png", "name", post[9], "intro", post[10],
						"shareurl", API + "statichtml/poster.html?group_id=" + post[1]));
			return obj("result", 1, "collectyes", user != null && user.collects.contains(post[1]) ? 1 : 0, "data", data);
		}
		case "/Mcmphotos/collect": {
			String gid = params.get("group_id");
			boolean add = "add".equals(params.get("type"));
			if (user == null || poster(gid) == null || user.collects.contains(gid) == add)
				return fail(add ? "收藏失败" : "取消失败");
			if (add)
				user.collects.add(gid);
			else
				user.collects.remove(gid);
			return obj("result", 1);
		}
		case "/Hair/getLastTime": {
			long last = 0;
			for (String[] h : rows("hair"))
				last = Math.max(last, Long.parseLong(h[3]));
			return obj("result", 1, "data", last);
		}
		case "/Hair/hairCategory": {
			List<Object> first = new ArrayList<Object>(), second = new ArrayList<Object>(), counts = new ArrayList<Object>();
			for (String[] c : rows("first"))
				first.add(obj("id", c[1], "cate_name", c[2]));
			for (String[] c : rows("second")) {
				second.add(obj("id", c[1], "cate_name", c[3], "img", "cat/" + c[1] + ".png", "pid", c[2]));
				counts.add(obj("cid", c[1], "count", String.valueOf(hairs(c[1]).size())));
			}
			return obj("result", 1, "first", first, "second", second, "cateCount", counts);
		}
		case "/Hair/hairMatter": {
			List<String[]> all = hairs(params.get("cid"));
			all.sort((a, b) -> Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3])));
			List<Object> data = new ArrayList<Object>();
			for (int i = (num(params.get("page")) - 1) * HAIR_PAGE; i >= 0 && i < all.size() && data.size() < HAIR_PAGE; i++) {
				String[] h = all.get(i);
				data.add(obj("id", h[1], "add_time", h[3], "photo_try", "try/" + h[1] + ".png", "photo_show", "show/" + h[1] + ".png",
						"xcoord", h[4], "ycoord", h[5]));
			}
			return obj("result", 1, "data", data);
		}
		}
		if (path.startsWith("/uploads/"))
			return files.get(path.substring("/uploads/".length()));
		int[] pic = pics.get(path);
		return pic == null ? null : png(path, pic[0], pic[1], pic[2] == 1);
	}

	private static User newUser(String name, String email, String password, String phone) {
		int id = 0;
		for (String key : users.keySet())
			id = Math.max(id, Integer.parseInt(key));
		User user = new User(String.valueOf(id + 1), name, email, password, phone);
		users.put(user.id, user);
		return user;
	}

	private static String store(String dir, String name, String latin1) {
		files.put(dir + name, latin1.getBytes(StandardCharsets.ISO_8859_1));
		return dir + name;
	}

	private static String ext(String filename) {
		return filename.matches(".*\\.[A-Za-z]+") ? filename.substring(filename.lastIndexOf('.')) : ".jpg";
	}

	private static String[] poster(String gid) {
		for (String[] post : rows("poster"))
			if (post[1].equals(gid))
				return post;
		return null;
	}

	private static StringBuilder poster(String[] post, User viewer) {
		int count = num(post[8]);
		for (User one : users.values())
			count += one.collects.contains(post[1]) ? 1 : 0;
		return obj("img", NEWS + "poster/" + post[1] + "_1.png", "intro", post[10], "collectnum", String.valueOf(count), "group_id", post[1],
				"collectyes", viewer != null && viewer.collects.contains(post[1]) ? 1 : 0, "name", post[9], "width", num(post[6]),
				"height", num(post[7]), "add_time", post[5]);
	}

	private static List<String[]> hairs(String cid) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] h : rows("hair"))
			if (h[2].equals(cid))
				list.add(h);
		return list;
	}

	/** Loads answer one page of the feed; refreshes the posters newer than since_time; posters grouped by day, newest first. */
	private static StringBuilder feed(String path, Map<String, String> params, User user) {
		boolean refresh = path.endsWith("refersh");
		long since = refresh ? num(params.get("since_time")) : 0;
		List<String[]> all = new ArrayList<String[]>();
		for (String[] post : rows("poster"))
			if ((!path.contains("recom") || post[3].equals("1")) && (!path.contains("groupcate") || post[2].equals(params.get("category_id")))
					&& Long.parseLong(post[5]) > since)
				all.add(post);
		int pages = (all.size() + FEED_PAGE - 1) / FEED_PAGE, page = num(params.get("page"));
		if (page < 1 || page > pages)
			return fail(refresh ? "已是最新" : "已是最后一页");
		Map<String, List<Object>> days = new LinkedHashMap<String, List<Object>>();
		for (String[] post : all.subList((page - 1) * FEED_PAGE, Math.min(all.size(), page * FEED_PAGE))) {
			String day = Instant.ofEpochSecond(Long.parseLong(post[5])).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate().toString();
			if (!days.containsKey(day))
				days.put(day, new ArrayList<Object>());
			days.get(day).add(poster(post, user));
		}
		List<Object> kv = new ArrayList<Object>(Arrays.asList("result", 1, "totalpage", pages, "group", new ArrayList<Object>(days.keySet())));
		for (Map.Entry<String, List<Object>> day : days.entrySet())
			kv.addAll(Arrays.asList(day.getKey(), day.getValue()));
		return obj(kv.toArray());
	}

	private static StringBuilder page(List<Object> items, int size, Map<String, String> params) {
		int pages = (items.size() + size - 1) / size, page = num(params.get("page"));
		if (page < 1 || page > pages)
			return fail("没有数据");
		return obj("result", 1, "totalpage", pages, "data", items.subList((page - 1) * size, Math.min(items.size(), page * size)));
	}

	/** option g,f,s,t: style row (g,t) gives style, explain, part of suggest; face row (f) suggest, avoid; size row (s) suggest. */
	private static StringBuilder diagnose(String[] opt, User user) {
		String[] style = null, face = null, size = null;
		for (String[] r : rows("style"))
			if (opt.length == 4 && r[1].equals(opt[0]) && r[2].equals(opt[3]))
				style = r;
		for (String[] r : rows("face"))
			if (opt.length == 4 && r[1].equals(opt[1]))
				face = r;
		for (String[] r : rows("size"))
			if (opt.length == 4 && r[1].equals(opt[2]))
				size = r;
		if (style == null || face == null || size == null)
			return fail("诊断失败");
		TreeSet<Integer> suggest = new TreeSet<Integer>();
		for (String s : (style[5] + "," + face[2] + "," + size[2]).split(","))
			suggest.add(Integer.valueOf(s));
		List<Object> group = new ArrayList<Object>();
		for (String[] post : rows("poster"))
			if (post[4].equals(opt[0] + "-" + opt[3]) && group.size() < 2)
				group.add(poster(post, user));
		String star = "star/" + opt[0] + "_" + opt[3] + ".png", book = "book/" + String.join("_", opt) + ".png";
		pics.put("/mobile/" + star, new int[] { 200, 260, 0 });
		pics.put("/mobile/" + book, new int[] { 300, 400, 0 });
		return obj("result", 1, "data", obj("style", style[3], "explain", style[4], "suggest", suggest.toString().replaceAll("[\\[\\] ]", ""),
				"avoid", face[3], "image", NEWS + star, "bigimg", NEWS + book,
				"shareurl", API + "statichtml/diagnose.html?option=" + String.join("_", opt), "group", group));
	}

	/** A solid PNG in a colour taken from the path; with alpha, a solid oval on a clear ground. */
	private static byte[] png(String path, int w, int h, boolean alpha) throws IOException {
		BufferedImage im = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		int colour = 0xFF000000 | path.hashCode();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				double dx = (x + 0.5) / w - 0.5, dy = (y + 0.5) / h - 0.5;
				im.setRGB(x, y, !alpha || dx * dx + dy * dy <= 0.25 ? colour : 0);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static int num(String s) {
		return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	private static StringBuilder fail(String msg) {
		return obj("result", 0, "msg", msg);
	}

	/** A JSON object from key, value pairs: a String is quoted, a List is an array, numbers and built JSON go as they are. */
	private static StringBuilder obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : ",").append(json(kv[i])).append(':').append(json(kv[i + 1]));
		return sb.append('}');
	}

	private static String json(Object v) {
		if (v instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) v)
				sb.append(sb.length() == 1 ? "" : ",").append(json(o));
			return sb.append(']').toString();
		}
		if (!(v instanceof String))
			return String.valueOf(v);
		StringBuilder sb = new StringBuilder("\"");
		for (char c : ((String) v).toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}
}
