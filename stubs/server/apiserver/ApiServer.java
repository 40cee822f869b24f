/*
 * Stand-in for the app's API server (outside code that can't be had), on the JDK's HttpServer.
 * It serves every address of AppConfig on http://localhost:8090/ and keeps all it is told in
 * memory; menus and rooms are seeded from stubs/data/seed.json (relative to the working directory;
 * "{server}" there stands for this server's address), and the pictures stubs/data/*.jpg are served at
 * files/<name>.
 * Every JSON answer is {"resultCode":1|0,"resultMsg":"...","data":...}.
 * Run: mvn exec:java (main class apiserver.ApiServer), or call ApiServer.start() in-process.
 */
package apiserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	/** Registered users by userId: userId, nickname, telephone, password (MD5 hex), latitude, longitude, location, loc, access_token. */
	public static final Map<String, JSONObject> users = new LinkedHashMap<>();
	/** Activities by id, in creation order; each also holds its owner userId. */
	public static final Map<String, JSONObject> activities = new LinkedHashMap<>();
	/** Bug reports: access_token, mobile, bugtype, bug. */
	public static final List<JSONObject> bugs = new ArrayList<>();
	/** The last auth code issued per telephone. */
	public static final Map<String, String> authCodes = new HashMap<>();

	static final String[] ACTIVITY_FIELDS = { "title", "address", "sponsor", "tags", "detail", "coverurl" };
	/** Uploaded files by name, served back at files/<name>. */
	public static final Map<String, byte[]> files = new HashMap<>();
	static final Map<String, byte[]> avatars = new HashMap<>();
	static final SecureRandom random = new SecureRandom();
	static JSONArray menus, rooms;
	static HttpServer server;
	static int port, nextUserId = 10100, nextActivityId = 1, nextFile = 1;

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("ApiServer up on http://localhost:" + port + "/");
	}

	public static synchronized void start() {
		if (server == null) {
			start(8090);
		}
	}

	static void start(int p) {
		try {
			JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), UTF_8)
					.replace("{server}", "http://localhost:" + p + "/"));
			menus = seed.getJSONArray("menus");
			rooms = seed.getJSONArray("rooms");
			try (DirectoryStream<Path> pictures = Files.newDirectoryStream(Paths.get("stubs/data"), "*.jpg")) {
				for (Path picture : pictures) {
					files.put(picture.getFileName().toString(), Files.readAllBytes(picture));
				}
			}
			server = HttpServer.create(new InetSocketAddress("localhost", p), 0);
			server.createContext("/", ApiServer::handle);
			server.start();
			port = p;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (type != null && type.startsWith("multipart/form-data")) {
				file = multipart(body, type, p);
			} else {
				parseForm(new String(body, UTF_8), p);
			}
			boolean get = "GET".equals(ex.getRequestMethod());
			if (get && (path.startsWith("avatar/") || path.startsWith("files/"))) {
				byte[] data = path.matches("avatar/[to]/.+\\.jpg")
						? avatars.get(path.substring(9, path.length() - 4))
						: files.get(path.substring(6));
				String ct = URLConnection.guessContentTypeFromName(path);
				send(ex, data == null ? 404 : 200, ct == null ? "application/octet-stream" : ct, data == null ? new byte[0] : data);
				return;
			}
			JSONObject answer = route(path, p, file);
			if (answer != null) {
				send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(UTF_8));
			} else if (get && path.startsWith("activity/detail/")) {
				send(ex, 200, "text/html; charset=utf-8", detailPage(path.substring(16), p.get("userid")).getBytes(UTF_8));
			} else if (get) {
				send(ex, 200, "text/html; charset=utf-8", html(path, "<h3>" + path + "</h3><p>页面内容：" + path + "</p>").getBytes(UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	static JSONObject route(String path, Map<String, String> p, byte[] file) {
		String tel = p.get("telephone");
		JSONObject user;
		switch (path) {
		case "user/telephone/verify":
			return byPhone(tel) == null ? ok(null) : fail("该手机号已注册");
		case "user/authcode/send": {
			String code = String.valueOf(100000 + random.nextInt(900000));
			authCodes.put(tel, code);
			JSONObject data = new JSONObject();
			data.put("randcode", code);
			return ok(data);
		}
		case "user/register": {
			if (tel == null || tel.isEmpty() || byPhone(tel) != null) {
				return fail("该手机号已注册");
			}
			user = new JSONObject();
			user.put("userId", String.valueOf(nextUserId++));
			for (String k : new String[] { "telephone", "password", "nickname", "latitude", "longitude", "location" }) {
				user.put(k, p.getOrDefault(k, ""));
			}
			double[] loc = location(p);
			if (loc != null) {
				user.put("loc", loc(loc[0], loc[1]));
			}
			user.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			users.put(user.getString("userId"), user);
			JSONObject data = new JSONObject();
			for (String k : new String[] { "userId", "nickname", "access_token" }) {
				data.put(k, user.get(k));
			}
			return ok(data);
		}
		case "user/password/reset":
			if (!checkCode(tel, p.get("randcode"))) {
				return fail("验证码错误");
			}
			if ((user = byPhone(tel)) == null) {
				return fail("该手机号未注册");
			}
			user.put("password", md5(p.get("newPassword")));
			authCodes.remove(tel);
			return ok(null);
		case "user/password/update":
			if ((user = byPhone(tel)) == null) {
				return fail("用户不存在");
			}
			if (!user.getString("password").equals(md5(p.get("oldPassword")))) {
				return fail("原密码错误");
			}
			user.put("password", md5(p.get("newPassword")));
			return ok(null);
		case "user/telephone/reset": {
			String newTel = p.get("newtelephone");
			if ((user = byPhone(p.get("oldtelephone"))) == null || !user.getString("password").equals(md5(p.get("password")))) {
				return fail("密码错误");
			}
			if (!checkCode(newTel, p.get("randcode"))) {
				return fail("验证码错误");
			}
			if (byPhone(newTel) != null) {
				return fail("该手机号已注册");
			}
			user.put("telephone", newTel);
			authCodes.remove(newTel);
			return ok(null);
		}
		case "upload/avatar":
			if (file == null || !users.containsKey(p.get("userId"))) {
				return fail("上传失败");
			}
			avatars.put(p.get("userId"), file);
			return ok(null);
		case "upload/group": {
			if (file == null) {
				return fail("上传失败");
			}
			String fn = p.getOrDefault("@filename", "");
			String name = nextFile++ + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
			files.put(name, file);
			return answer(1, "http://localhost:" + port + "/files/" + name, null);
		}
		case "user/get": {
			if ((user = users.get(p.get("userId"))) == null) {
				return fail("用户不存在");
			}
			JSONObject loc = user.getJSONObject("loc"), data = new JSONObject();
			data.put("userId", user.get("userId"));
			data.put("nickName", user.get("nickname"));
			data.put("telephone", user.get("telephone"));
			data.put("toLat", loc == null ? "" : loc.getString("lat"));
			data.put("toLng", loc == null ? "" : loc.getString("lng"));
			data.put("locAddr", user.get("location"));
			return ok(data);
		}
		case "user/nearby": {
			String key = p.getOrDefault("keyword", "");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject u : users.values()) {
				if (u.getString("nickname").contains(key) || u.getString("telephone").contains(key)) {
					JSONObject o = new JSONObject();
					o.put("userId", u.get("userId"));
					o.put("nickname", u.get("nickname"));
					o.put("loc", u.get("loc"));
					list.add(o);
				}
			}
			return ok(page(nearest(list, p), p));
		}
		case "room/nearby": {
			String key = p.getOrDefault("keyword", "");
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < rooms.size(); i++) {
				JSONObject r = rooms.getJSONObject(i);
				if (r.getString("name").contains(key) || r.getString("desc").contains(key)) {
					list.add(r);
				}
			}
			return ok(page(nearest(list, p), p));
		}
		case "menu/list":
			return ok(menus);
		case "activity/create":
		case "activity/update": {
			user = users.get(p.get("userId"));
			if (user == null || !user.getString("password").equals(p.get("password"))) {
				return fail("用户名或密码错误");
			}
			JSONObject a;
			if (path.equals("activity/create")) {
				a = new JSONObject();
				a.put("id", String.valueOf(nextActivityId++));
				a.put("userId", user.get("userId"));
				a.put("usernum", 0);
				a.put("created", System.currentTimeMillis());
			} else if ((a = activities.get(p.get("id"))) == null || !a.get("userId").equals(user.get("userId"))) {
				return fail("活动不存在");
			}
			for (String k : ACTIVITY_FIELDS) {
				a.put(k, p.getOrDefault(k, ""));
			}
			a.put("starttime", Long.parseLong(p.get("starttime")));
			a.put("endtime", Long.parseLong(p.get("endtime")));
			a.put("maxnum", Integer.parseInt(p.get("maxnum")));
			a.put("minnum", Integer.parseInt(p.get("minnum")));
			activities.put(a.getString("id"), a);
			return ok(null);
		}
		case "activity/detail": {
			JSONObject a = activities.get(p.get("id"));
			return a == null ? fail("活动不存在") : ok(a);
		}
		case "activity/user/list":
		case "activity/new/list": {
			String title = p.getOrDefault("title", "");
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject a : activities.values()) {
				if (a.getString("title").contains(title) && (path.equals("activity/new/list") || a.get("userId").equals(p.get("userId")))) {
					list.add(a);
				}
			}
			Collections.reverse(list);
			return ok(page(list, p));
		}
		case "app/bug": {
			JSONObject bug = new JSONObject();
			for (String k : new String[] { "access_token", "mobile", "bugtype", "bug" }) {
				bug.put(k, p.get(k));
			}
			bugs.add(bug);
			System.out.println("app/bug: " + bug.toJSONString());
			return ok(null);
		}
		}
		return null;
	}

	/** The activity's page: its values, a link back to the list and, for its owner, one to edit it. */
	static String detailPage(String id, String userId) {
		JSONObject a = activities.get(id);
		if (a == null) {
			return html(id, "<p>活动不存在：" + id + "</p>");
		}
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder body = new StringBuilder("<img src=\"").append(a.getString("coverurl")).append("\"><h3>").append(a.getString("title"))
				.append("</h3><p>时间：").append(time.format(a.getLongValue("starttime") * 1000)).append(" 至 ")
				.append(time.format(a.getLongValue("endtime") * 1000)).append("</p>");
		String[][] rows = { { "地点", "address" }, { "主办方", "sponsor" }, { "标签", "tags" }, { "详情", "detail" } };
		for (String[] row : rows) {
			body.append("<p>").append(row[0]).append("：").append(a.getString(row[1])).append("</p>");
		}
		body.append("<a href=\"http://jscmd/backindex&actid=").append(id).append("\">返回</a>");
		if (a.get("userId").equals(userId)) {
			body.append(" <a href=\"http://jscmd/editactivity&aid=").append(id).append("\">编辑</a>");
		}
		return html(a.getString("title"), body.toString());
	}

	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static JSONObject byPhone(String tel) {
		for (JSONObject u : users.values()) {
			if (u.getString("telephone").equals(tel)) {
				return u;
			}
		}
		return null;
	}

	static boolean checkCode(String tel, String code) {
		return code != null && code.equals(authCodes.get(tel));
	}

	/** The latitude/longitude pair sent, or null when none or both zero. */
	static double[] location(Map<String, String> p) {
		try {
			double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
			return lat == 0 && lng == 0 ? null : new double[] { lat, lng };
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JSONObject loc(double lat, double lng) {
		JSONObject loc = new JSONObject();
		loc.put("lat", lat);
		loc.put("lng", lng);
		return loc;
	}

	/** Sorts by haversine distance from the sent location, those without "loc" last. */
	static List<JSONObject> nearest(List<JSONObject> list, Map<String, String> p) {
		final double[] from = location(p);
		if (from != null) {
			list.sort(Comparator.comparingDouble(o -> {
				JSONObject loc = o.getJSONObject("loc");
				return loc == null ? Double.MAX_VALUE : distance(from[0], from[1], loc.getDoubleValue("lat"), loc.getDoubleValue("lng"));
			}));
		}
		return list;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static JSONArray page(List<JSONObject> list, Map<String, String> p) {
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : list.size();
		int from = p.containsKey("pageIndex") ? Integer.parseInt(p.get("pageIndex")) * size : 0;
		return new JSONArray(new ArrayList<Object>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
	}

	static JSONObject ok(Object data) {
		return answer(1, "成功", data);
	}

	static JSONObject fail(String msg) {
		return answer(0, msg, null);
	}

	static JSONObject answer(int code, String msg, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("resultCode", code);
		o.put("resultMsg", msg);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("[&?]")) {
			int e = kv.indexOf('=');
			p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	/** Puts the text fields into p and returns the bytes of the file part (its name under "@filename"), or null. */
	static byte[] multipart(byte[] body, String type, Map<String, String> p) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!bm.find()) {
			return null;
		}
		byte[] sep = ("--" + bm.group(1)).getBytes(ISO_8859_1);
		byte[] file = null;
		int i = indexOf(body, sep, 0);
		while (i >= 0 && i + sep.length + 2 <= body.length && body[i + sep.length] != '-') {
			int start = i + sep.length + 2, next = indexOf(body, sep, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (next < 0 || headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String fn = attr(head, "filename");
			if (fn != null) {
				file = content;
				p.put("@filename", fn);
			} else if (attr(head, "name") != null) {
				p.put(attr(head, "name"), new String(content, UTF_8));
			}
			i = next;
		}
		return file;
	}

	static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
