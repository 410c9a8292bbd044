/*
 * Stand-in for the app's web API "recruitService" (http://203.0.113.10/recruitService/ and, for chat
 * and feedback, http://203.0.113.1/recruitService/), which has no server here. A small working server
 * on the JDK's com.sun.net.httpserver with fastjson and in-memory stores; the app reaches it through
 * the JVM proxy setting, so it serves by path whatever the host, folds repeated slashes and strips the
 * /recruitService/ prefix. Each instance starts from stubs/stubserver/seed.json (what only an
 * administrator would enter: current version, position types and their templates, events) with fresh
 * state. The endpoints are in Api; this class holds the stores, the files it serves (head images,
 * event pictures, the agreement xy.html, the version's download) and the administrator's actions
 * that the app cannot do (SMS codes sent, freezing, billing, version), for tests and the start.
 *
 * Codes (every answer has "code" and "desc"; "0" is success):
 *   500    server error, unknown path, missing or unknown object, or a rule below not met
 *   240_1  register / phone/update: the phone belongs to an account already (phones are unique)
 *   240_2  register: the form is not complete (no phone, no password or a status other than 0/1);
 *          RegisterActivity shows it as 注册失败
 *   241_1  login: no account with that phone, password and status; password/reset: unknown phone
 *   241_2  the sign is owned by no user (not logged in), on every endpoint that needs a sign
 *   241_3  login or any signed call of a frozen account (freeze(phone) below)
 *   124_2  password and phone/update: the (old) password is wrong
 *   -4     register, password/reset, phone/update: not the last code randCode sent to that phone
 *   413    boss/position/add: the employer has 2 * techLevel positions already (a new employer,
 *          techLevel 1, may publish two; each star more allows two more)
 *   414    employee/position/apply: the talent applied to that position already
 *   415    boss/position/invite: that resume was invited to that position already
 *   418    employee/resume/add and update: positionName names no position template of the seed
 *   419    the talent has a resume for that position already / the employer has a position of
 *          that name already (add and update)
 *   420    resume/detail: the viewing employer's techLevel is below the resume owner's
 *   -2     resume/detail, employee/position/apply: no such resume
 * Talents (status 1) and employers (status 0) both start at techLevel 1; only markPaid (billing) or
 * setTechLevel (an administrator's grading) raises it.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RecruitServer {

	public static final String BASE = "http://203.0.113.10/recruitService/";
	public static final String DEFAULT_HEAD = "upload/head/default.png";

	static class User {
		int id, status, techLevel = 1;
		String phone, password, nickname, headImage = DEFAULT_HEAD;
		Integer sex, education, isRegister, repairRank;
		String companyName, bossName, address, contactWay, project, description;
		boolean frozen;
	}

	static class Position {
		int id, bossId, isShow = 1;
		Integer moneyLevel;
		String positionName, address, contactWay, description, benefits, condition;
		long createTime, refreshTime;
	}

	static class Resume {
		int id, userId, isShow = 1;
		String positionName, moneyLevel, address, contactWay, experience;
		long createTime, refreshTime;
	}

	static class Apply { int id, resumeId, positionId, userId; long time; }

	static class Invite { int id, resumeId, positionId, bossId; long time; }

	/** type 0 system, 1 apply (ref = apply id), 2 invite (ref = invite id), 3 chat (ref = sender id). */
	static class Msg { int id, userId, type, ref, isRead; String summary; long time; }

	static class Chat { int id, from, to; String content; long time; boolean fetched; }

	static class WorkExp {
		int id, userId;
		String companyName, bossName, bossPhone, workmateName, workmatePhone, myPosition, startTime, endTime;
	}

	static class Problem { int id, userId, status = 1; String content, type; long time; Integer bestAnswerId; }

	static class Answer { int id, problemId, userId, status = 1; String content; long time; }

	static class Order { int id, userId, star; boolean paid; }

	static class Template { int id, typeId; String positionName, condition, description; }

	static class Suggestion { final int userId; final String content; final long time;
		Suggestion(int userId, String content, long time) { this.userId = userId; this.content = content; this.time = time; } }

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> signs = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final List<Position> positions = new ArrayList<>();
	final List<Resume> resumes = new ArrayList<>();
	final List<Apply> applies = new ArrayList<>();
	final List<Invite> invites = new ArrayList<>();
	final List<Msg> messages = new ArrayList<>();
	final List<Chat> chats = new ArrayList<>();
	final List<WorkExp> workExps = new ArrayList<>();
	final List<Problem> problems = new ArrayList<>();
	final List<Answer> answers = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Suggestion> suggestions = new ArrayList<>();
	final Map<Integer, List<Integer>> follows = new HashMap<>();
	final JSONArray positionTypes = new JSONArray();
	final List<Template> templates = new ArrayList<>();
	final JSONArray activities = new JSONArray();
	JSONObject version;
	final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private final Api api = new Api(this);
	private int seq = 1;
	private long lastTime;
	private HttpServer http;

	public RecruitServer() {
		JSONObject seed = JSON.parseObject(new String(resource("/stubserver/seed.json"), StandardCharsets.UTF_8));
		version = seed.getJSONObject("version");
		for (Object o : seed.getJSONArray("positionTypes")) {
			JSONObject t = (JSONObject) o;
			positionTypes.add(new JSONObject(true).fluentPut("id", t.getInteger("id")).fluentPut("positionType", t.getString("positionType")));
			for (Object p : t.getJSONArray("positions")) {
				JSONObject j = (JSONObject) p;
				Template tp = new Template();
				tp.id = nextId();
				tp.positionName = j.getString("positionName");
				tp.condition = j.getString("condition");
				tp.description = j.getString("description");
				tp.typeId = t.getInteger("id");
				templates.add(tp);
			}
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (Object o : seed.getJSONArray("activities")) {
			JSONObject a = (JSONObject) o;
			try {
				activities.add(new JSONObject(true).fluentPut("id", nextId()).fluentPut("name", a.getString("name"))
						.fluentPut("image", a.getString("image")).fluentPut("description", a.getString("description"))
						.fluentPut("createTime", f.parse(a.getString("date")).getTime()));
			} catch (java.text.ParseException e) {
				throw new IllegalStateException(e);
			}
			files.put(a.getString("image"), png(new Color(0x3a7bd5)));
		}
		files.put(DEFAULT_HEAD, png(new Color(0x9e9e9e)));
		files.put("xy.html", resource("/stubserver/xy.html"));
	}

	// ---------------------------------------------------------------- start, stop, HTTP

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new RecruitServer().start(port);
		System.out.println("recruitService stand-in listening on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (path.startsWith("/recruitService/")) {
				path = path.substring("/recruitService/".length());
			} else if (path.startsWith("/")) {
				path = path.substring(1);
			}
			Map<String, String> params = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			byte[] file;
			Object answer;
			synchronized (this) {
				file = files.get(path);
				answer = file == null ? api.call(path, params) : null;
			}
			if (file != null) {
				send(ex, 200, contentType(path), file);
			} else if (answer instanceof String) {
				send(ex, 200, "text/html; charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject json = (JSONObject) answer;
				int status = json.getBooleanValue("notFound") ? 404 : 200;
				json.remove("notFound");
				send(ex, status, "application/json; charset=UTF-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject json = new JSONObject(true).fluentPut("code", "500").fluentPut("desc", "服务器异常: " + e);
			send(ex, 500, "application/json; charset=UTF-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".html")) return "text/html; charset=UTF-8";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] resource(String name) {
		try (InputStream in = RecruitServer.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("missing resource " + name);
			}
			return in.readAllBytes();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small solid-colour PNG: the default head and the placeholder for the seed's event pictures. */
	static byte[] png(Color color) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers for Api

	synchronized int nextId() {
		return seq++;
	}

	/** Strictly increasing milliseconds, so that "newest first" orders are stable within a test. */
	synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	synchronized String randCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("[SMS stand-in] code for " + phone + ": " + code);
		return code;
	}

	synchronized String newSign(User u) {
		String sign;
		do {
			sign = Long.toHexString(random.nextLong()) + Integer.toHexString(u.id);
		} while (signs.containsKey(sign));
		signs.put(sign, u.id);
		return sign;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Makes a message for the user; summary is the JSON text the message screens parse. */
	Msg message(int userId, int type, int ref, JSONObject summary) {
		Msg m = new Msg();
		m.id = nextId();
		m.userId = userId;
		m.type = type;
		m.ref = ref;
		m.summary = summary.toJSONString();
		m.time = now();
		messages.add(m);
		return m;
	}

	// ---------------------------------------------------------------- administrator and test methods

	/** The last code "sent" by randCode to that phone (null if none). */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Freezes the account for 7 days (iceType "1"); makes a type "0" system message for the user. */
	public void freeze(String phone) {
		freeze(phone, "1", "违反用户协议");
	}

	/** iceType: "1".."6" = 7, 15, 30, 60, 90 days, permanent (IceTypeUtil). */
	public synchronized void freeze(String phone, String iceType, String reason) {
		User u = userByPhone(phone);
		u.frozen = true;
		message(u.id, 0, 0, new JSONObject(true).fluentPut("nickName", display(u)).fluentPut("iceType", iceType)
				.fluentPut("iceReason", reason).fluentPut("iceDate", now()));
	}

	public synchronized void unfreeze(String phone) {
		User u = userByPhone(phone);
		u.frozen = false;
		message(u.id, 0, 0, new JSONObject(true).fluentPut("nickName", display(u)).fluentPut("iceType", "")
				.fluentPut("iceReason", "帐号已解封").fluentPut("iceDate", now()));
	}

	/**
	 * Billing: marks the phone's newest unpaid order (made by pay/createPayInfoAndRedirectPay) paid and
	 * raises the user's star level to the order's star. Returns false when there is no unpaid order.
	 */
	public synchronized boolean markPaid(String phone) {
		User u = userByPhone(phone);
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.userId == u.id && !o.paid) {
				o.paid = true;
				u.techLevel = Math.max(u.techLevel, o.star);
				return true;
			}
		}
		return false;
	}

	/** Sets the current version (version/new); the file is served at download/&lt;fileName&gt;. */
	public synchronized void setVersion(String versionName, String description, String fileName, byte[] file) {
		String url = "download/" + fileName;
		version = new JSONObject(true).fluentPut("version", versionName).fluentPut("description", description).fluentPut("url", url);
		files.put(url, file);
	}

	/** The suggestions kept by suggest/add, as "phone: content". */
	public synchronized List<String> suggestions() {
		List<String> out = new ArrayList<>();
		for (Suggestion s : suggestions) {
			out.add(users.get(s.userId).phone + ": " + s.content);
		}
		return out;
	}

	/** The phone (username) of the user who owns the sign, or null. */
	public synchronized String userOfSign(String sign) {
		Integer id = signs.get(sign);
		return id == null ? null : users.get(id).phone;
	}

	/** The id of the user with that phone, or -1. */
	public synchronized int userId(String phone) {
		User u = userByPhone(phone);
		return u == null ? -1 : u.id;
	}

	/** An administrator's grading: sets the user's star level (1..5) directly. */
	public synchronized void setTechLevel(String phone, int techLevel) {
		userByPhone(phone).techLevel = techLevel;
	}

	public synchronized int techLevel(String phone) {
		return userByPhone(phone).techLevel;
	}

	public synchronized String password(String phone) {
		return userByPhone(phone).password;
	}

	public synchronized String headImage(String phone) {
		return userByPhone(phone).headImage;
	}

	/** Number of messages of that type the user has not read yet. */
	public synchronized int unreadMessages(String phone, int type) {
		int id = userByPhone(phone).id, n = 0;
		for (Msg m : messages) {
			if (m.userId == id && m.type == type && m.isRead == 0) {
				n++;
			}
		}
		return n;
	}

	/** Stored file (head image, event picture, download) at a served path, or null. */
	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	static String display(User u) {
		return u.nickname != null && !u.nickname.isEmpty() ? u.nickname : u.phone;
	}
}
