/*
 * Stand-in for the app's web API "recruitService", which has no server here: the endpoints of the
 * stand-in server (RecruitServer holds the stores and lists the codes and the rules behind them).
 * Request keys are those the app's callers put into their maps; answers use the JSON keys of the
 * app's pojo and response classes (dates as epoch millis, createTime of questions and answers as a
 * String of epoch millis).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.RecruitServer.Answer;
import stubserver.RecruitServer.Apply;
import stubserver.RecruitServer.Chat;
import stubserver.RecruitServer.Invite;
import stubserver.RecruitServer.Msg;
import stubserver.RecruitServer.Order;
import stubserver.RecruitServer.Position;
import stubserver.RecruitServer.Problem;
import stubserver.RecruitServer.Resume;
import stubserver.RecruitServer.Suggestion;
import stubserver.RecruitServer.Template;
import stubserver.RecruitServer.User;
import stubserver.RecruitServer.WorkExp;

final class Api {

	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	interface Route {
		Object run(Req r);
	}

	final class Req {
		final Map<String, String> p;

		Req(Map<String, String> p) {
			this.p = p;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null || v.trim().isEmpty() ? null : v.trim();
		}

		String need(String k) {
			String v = s(k);
			if (v == null) {
				throw new Fail("500", "缺少参数" + k);
			}
			return v;
		}

		int i(String k) {
			try {
				return Integer.parseInt(need(k));
			} catch (NumberFormatException e) {
				throw new Fail("500", "参数错误" + k);
			}
		}

		int i(String k, int def) {
			return s(k) == null ? def : i(k);
		}

		Integer opt(String k) {
			return s(k) == null ? null : i(k);
		}

		User user() {
			Integer id = sv.signs.get(p.get("sign"));
			if (id == null) {
				throw new Fail("241_2", "未登录");
			}
			User u = sv.users.get(id);
			if (u.frozen) {
				throw new Fail("241_3", "帐号已被冻结");
			}
			return u;
		}

		User optUser() {
			Integer id = sv.signs.get(p.get("sign"));
			return id == null ? null : sv.users.get(id);
		}

		<T> List<T> page(List<T> all) {
			int page = Math.max(1, i("page", 1)), size = Math.max(1, i("size", 10));
			int from = Math.min(all.size(), (page - 1) * size);
			return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
		}
	}

	private final RecruitServer sv;
	private final Map<String, Route> routes = new HashMap<>();

	Api(RecruitServer sv) {
		this.sv = sv;
		// accounts
		routes.put("randCode", this::randCode);
		routes.put("register", this::register);
		routes.put("login", this::login);
		routes.put("password/reset", this::passwordReset);
		routes.put("password", this::password);
		routes.put("phone/update", this::phoneUpdate);
		routes.put("suggest/add", this::suggest);
		routes.put("version/new", r -> ok("", "version", sv.version));
		routes.put("headImage/update", this::headImage);
		routes.put("employee/center", this::center);
		routes.put("boss/center", this::center);
		routes.put("pay/createPayInfoAndRedirectPay", this::pay);
		// profiles
		routes.put("employee/detail", r -> employeeDetail(r.user()));
		routes.put("public/employee/detail", r -> { r.user(); return employeeDetail(userById(r.i("id"))); });
		routes.put("employee/detail/update", this::employeeUpdate);
		routes.put("employee/workExperience/add", this::expSave);
		routes.put("employee/workExperience/update", this::expSave);
		routes.put("employee/workExperience/delete", this::expDelete);
		routes.put("boss/detail", r -> companyDetail(r.user()));
		routes.put("public/boss/detail", r -> { r.user(); return companyDetail(userById(r.i("id"))); });
		routes.put("boss/detail/update", this::companyUpdate);
		// position templates, search
		routes.put("positionTypes", r -> ok("", "positionTypes", sv.positionTypes));
		routes.put("position/list/positionType", this::templates);
		routes.put("IntelligentSearch", this::intelligentSearch);
		routes.put("query", this::query);
		routes.put("position/queryPosition", this::queryPosition);
		routes.put("resume/queryResume", this::queryResume);
		// positions
		routes.put("boss/position", this::bossPositions);
		routes.put("boss/position/add", this::positionSave);
		routes.put("boss/position/update", this::positionSave);
		routes.put("boss/position/delete", this::positionDelete);
		routes.put("boss/position/setIsShow", r -> { myPosition(r, "id").isShow = r.i("isShow"); return ok("操作成功"); });
		routes.put("boss/position/refresh", r -> { myPosition(r, "id").refreshTime = sv.now(); return ok("刷新成功"); });
		routes.put("position/detail", this::positionDetail);
		routes.put("boss/position/getPositionApplication", this::positionDetail);
		routes.put("boss/position/invite", this::invite);
		// resumes
		routes.put("employee/resume", r -> ok("", "resumeList", myResumes(r.user())));
		routes.put("employee/resume/add", this::resumeSave);
		routes.put("employee/resume/update", this::resumeSave);
		routes.put("employee/resume/delete", this::resumeDelete);
		routes.put("employee/resume/setIsShow", r -> { myResume(r, "id").isShow = r.i("isShow"); return ok("操作成功"); });
		routes.put("employee/resume/refresh", r -> { myResume(r, "id").refreshTime = sv.now(); return ok("刷新成功"); });
		routes.put("resume/detail", this::resumeDetail);
		routes.put("employee/position", this::myApplies);
		routes.put("employee/position/apply", this::apply);
		// messages
		routes.put("message/hasNewMessage", this::hasNewMessage);
		routes.put("message", this::messageList);
		routes.put("message/delete", this::messageDelete);
		routes.put("employee/message/invite/detail", this::inviteDetail);
		routes.put("boss/message/apply/detail", this::applyDetail);
		routes.put("message/chat/detail", this::chatDetail);
		// favourites, chat
		routes.put("friend", this::friends);
		routes.put("friend/isFollow", r -> ok("", "follow", follows(r.user()).contains(r.i("id")) ? 1 : 0));
		routes.put("friend/follow", this::follow);
		routes.put("friend/notFollow", r -> { follows(r.user()).remove((Integer) r.i("id")); return ok("已取消收藏"); });
		routes.put("chat/send", this::chatSend);
		routes.put("chat/view", this::chatView);
		routes.put("chat/history", this::chatHistory);
		// questions, events
		routes.put("question/problems", r -> ok("", "list", notes(r.page(newest(sv.problems, p -> true)))));
		routes.put("question/problem/getUserProblemlist", r -> { User u = r.user(); return ok("", "list", notes(r.page(newest(sv.problems, p -> p.userId == u.id)))); });
		routes.put("question/problem/add", this::problemAdd);
		routes.put("question/problem/detail", this::problemDetail);
		routes.put("question/problem/answer", this::problemAnswer);
		routes.put("question/answer/accept", this::accept);
		routes.put("activity", r -> ok("", "activityList", r.page(events())));
		routes.put("activeNumAndActivityList", r -> ok("", "activeNum", activeNum(), "activityList", events()));
	}

	Object call(String path, Map<String, String> params) {
		Route route = routes.get(path);
		if (route == null) {
			return o("code", "500", "desc", "没有这个接口: " + path, "notFound", true);
		}
		try {
			return route.run(new Req(params));
		} catch (Fail f) {
			return o("code", f.code, "desc", f.getMessage());
		}
	}

	// ---------------------------------------------------------------- JSON

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static JSONObject ok(String desc, Object... kv) {
		return o("code", "0", "desc", desc).fluentPutAll(o(kv));
	}

	JSONObject user(User u) {
		return o("id", u.id, "username", u.phone, "phone", u.phone, "nickname", u.nickname, "headImage", u.headImage,
				"status", u.status, "techLevel", u.techLevel, "sex", u.sex, "education", u.education);
	}

	JSONObject company(User b) {
		return o("id", b.id, "name", b.companyName, "headImage", b.headImage, "isRegister", b.isRegister, "star", b.techLevel,
				"contactWay", b.contactWay, "address", b.address, "description", b.description, "isIce", b.frozen ? 1 : 0,
				"boss", user(b));
	}

	JSONObject position(Position p) {
		User b = sv.users.get(p.bossId);
		return o("id", p.id, "positionName", p.positionName, "moneyLevel", p.moneyLevel, "address", p.address,
				"contactWay", p.contactWay, "description", p.description, "benefits", p.benefits, "condition", p.condition,
				"isShow", p.isShow, "createTime", p.createTime, "refreshTime", p.refreshTime, "company", company(b), "boss", user(b));
	}

	JSONObject resume(Resume r) {
		return o("id", String.valueOf(r.id), "positionName", r.positionName, "moneyLevel", r.moneyLevel, "address", r.address,
				"contactWay", r.contactWay, "experience", r.experience, "isShow", r.isShow, "createTime", r.createTime,
				"refreshTime", r.refreshTime, "user", user(sv.users.get(r.userId)));
	}

	JSONObject apply(Apply a) {
		return o("id", a.id, "applyTime", a.time, "resume", resume(resumeById(a.resumeId)),
				"position", position(positionById(a.positionId)), "employee", user(sv.users.get(a.userId)));
	}

	JSONObject invite(Invite i) {
		Resume r = resumeById(i.resumeId);
		return o("id", i.id, "inviteTime", i.time, "employee", user(sv.users.get(r.userId)), "boss", user(sv.users.get(i.bossId)),
				"position", position(positionById(i.positionId)), "resume", resume(r));
	}

	JSONObject chat(Chat c) {
		return o("id", c.id, "from", user(sv.users.get(c.from)), "to", user(sv.users.get(c.to)), "content", c.content, "time", c.time);
	}

	JSONObject note(Problem p) {
		int n = 0;
		for (Answer a : sv.answers) {
			if (a.problemId == p.id) {
				n++;
			}
		}
		String best = p.bestAnswerId == null ? "" : answerById(p.bestAnswerId).content;
		return o("id", p.id, "content", p.content, "type", p.type, "createTime", String.valueOf(p.time), "status", p.status,
				"answerNum", n, "bestAnswer", best, "user", user(sv.users.get(p.userId)));
	}

	JSONArray notes(List<Problem> list) {
		JSONArray a = new JSONArray();
		list.forEach(p -> a.add(note(p)));
		return a;
	}

	JSONObject exp(WorkExp e) {
		return o("id", e.id, "companyName", e.companyName, "bossName", e.bossName, "bossPhone", e.bossPhone,
				"workmateName", e.workmateName, "workmatePhone", e.workmatePhone, "myPosition", e.myPosition,
				"startTime", e.startTime, "endTime", e.endTime);
	}

	JSONObject msg(Msg m) {
		return o("id", m.id, "messageId", m.id, "type", m.type, "summary", m.summary, "isRead", m.isRead, "createTime", m.time);
	}

	// ---------------------------------------------------------------- lookups

	User userById(int id) {
		User u = sv.users.get(id);
		if (u == null) {
			throw new Fail("500", "用户不存在");
		}
		return u;
	}

	Position positionById(int id) {
		return byId(sv.positions, p -> p.id, id, "500", "岗位不存在");
	}

	Resume resumeById(int id) {
		return byId(sv.resumes, r -> r.id, id, "-2", "简历不存在");
	}

	Answer answerById(int id) {
		return byId(sv.answers, a -> a.id, id, "500", "回答不存在");
	}

	Problem problemById(int id) {
		return byId(sv.problems, p -> p.id, id, "500", "问题不存在");
	}

	/** The item of the list with that id, or the answer code and desc when there is none. */
	static <T> T byId(List<T> list, ToIntFunction<T> idOf, int id, String code, String desc) {
		for (T item : list) {
			if (idOf.applyAsInt(item) == id) {
				return item;
			}
		}
		throw new Fail(code, desc);
	}

	Msg myMessage(Req r, User u, int type) {
		int id = r.i("messageId");
		for (Msg m : sv.messages) {
			if (m.id == id && m.userId == u.id && m.type == type) {
				return m;
			}
		}
		throw new Fail("500", "消息不存在");
	}

	Position myPosition(Req r, String key) {
		User u = r.user();
		Position p = positionById(r.i(key));
		if (p.bossId != u.id) {
			throw new Fail("500", "不是您的岗位");
		}
		return p;
	}

	Resume myResume(Req r, String key) {
		User u = r.user();
		Resume res = resumeById(r.i(key));
		if (res.userId != u.id) {
			throw new Fail("-2", "不是您的简历");
		}
		return res;
	}

	List<Integer> follows(User u) {
		return sv.follows.computeIfAbsent(u.id, k -> new ArrayList<>());
	}

	/** Newest first by time (refresh time for positions and resumes). */
	static <T> List<T> newest(List<T> all, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : all) {
			if (keep.test(t)) {
				out.add(0, t);
			}
		}
		out.sort(Comparator.comparingLong(Api::timeOf).reversed());
		return out;
	}

	static long timeOf(Object t) {
		if (t instanceof Position) return ((Position) t).refreshTime;
		if (t instanceof Resume) return ((Resume) t).refreshTime;
		if (t instanceof Problem) return ((Problem) t).time;
		if (t instanceof Msg) return ((Msg) t).time;
		if (t instanceof Apply) return ((Apply) t).time;
		return 0;
	}

	static boolean has(String text, String part) {
		return part == null || text != null && text.contains(part);
	}

	// ---------------------------------------------------------------- accounts

	private Object randCode(Req r) {
		sv.randCode(r.need("phone"));
		return ok("验证码已发送");
	}

	private void checkCode(Req r, String phone) {
		String code = sv.smsCodes.get(phone);
		if (code == null || !code.equals(r.s("checkCode"))) {
			throw new Fail("-4", "验证码错误");
		}
		sv.smsCodes.remove(phone);
	}

	private Object register(Req r) {
		String phone = r.s("username"), status = r.s("status");
		if (phone == null || r.s("password") == null || !("0".equals(status) || "1".equals(status))) {
			throw new Fail("240_2", "注册失败");
		}
		if (sv.userByPhone(phone) != null) {
			throw new Fail("240_1", "该手机号已被注册");
		}
		checkCode(r, phone);
		User u = new User();
		u.id = sv.nextId();
		u.phone = phone;
		u.password = r.s("password");
		u.status = Integer.parseInt(status);
		sv.users.put(u.id, u);
		return ok("注册成功", "user", user(u), "sign", sv.newSign(u));
	}

	private Object login(Req r) {
		User u = sv.userByPhone(r.need("username"));
		String status = r.s("status");
		if (u == null || !u.password.equals(r.s("password")) || status != null && !status.equals(String.valueOf(u.status))) {
			throw new Fail("241_1", "帐号或密码错误");
		}
		if (u.frozen) {
			throw new Fail("241_3", "帐号已被冻结");
		}
		return ok("登录成功", "user", user(u), "sign", sv.newSign(u));
	}

	private Object passwordReset(Req r) {
		String phone = r.need("phone");
		User u = sv.userByPhone(phone);
		if (u == null) {
			throw new Fail("241_1", "帐号不存在");
		}
		checkCode(r, phone);
		if (r.s("newPassword") == null || !r.s("newPassword").equals(r.s("rePassword"))) {
			throw new Fail("500", "两次输入的密码不一致");
		}
		u.password = r.s("newPassword");
		return ok("重置成功");
	}

	private Object password(Req r) {
		User u = r.user();
		if (!u.password.equals(r.s("oldPassword"))) {
			throw new Fail("124_2", "原密码错误");
		}
		if (r.s("newPassword") == null || !r.s("newPassword").equals(r.s("rePassword"))) {
			throw new Fail("500", "两次输入的密码不一致");
		}
		u.password = r.s("newPassword");
		return ok("修改成功");
	}

	private Object phoneUpdate(Req r) {
		User u = r.user();
		String phone = r.need("phone");
		if (!u.password.equals(r.s("password"))) {
			throw new Fail("124_2", "密码错误");
		}
		if (sv.userByPhone(phone) != null) {
			throw new Fail("240_1", "该手机号已被注册");
		}
		checkCode(r, phone);
		u.phone = phone;
		return ok("修改成功");
	}

	private Object suggest(Req r) {
		User u = r.user();
		sv.suggestions.add(new Suggestion(u.id, r.need("content"), sv.now()));
		return ok("感谢您的反馈");
	}

	private Object headImage(Req r) {
		User u = r.user();
		byte[] image = Base64.getMimeDecoder().decode(r.need("image").replace(' ', '+'));
		boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
		// a new name per upload, so that no image cache keeps showing an earlier head
		String path = "upload/head/" + u.id + "_" + Long.toString(System.nanoTime(), 36) + (jpeg ? ".jpg" : ".png");
		sv.files.put(path, image);
		u.headImage = path;
		return ok("上传成功", "headImage", path);
	}

	private Object center(Req r) {
		User u = r.user();
		return ok("", "userId", u.id, "username", u.phone, "nickname", u.nickname, "headImage", u.headImage,
				"status", u.status, "techLevel", u.techLevel);
	}

	/** Billing stand-in: records an order and answers that it is unpaid; only markPaid pays it. */
	private Object pay(Req r) {
		User u = r.optUser();
		if (u == null) {
			return page("未登录", "请先登录后再升级星级。");
		}
		int star = r.i("star");
		if (star < 1 || star > 5 || star <= u.techLevel) {
			return page("订单无效", "只能升级到更高的星级。");
		}
		Order o = new Order();
		o.id = sv.nextId();
		o.userId = u.id;
		o.star = star;
		sv.orders.add(o);
		return page("订单未支付", "订单号: " + o.id + "，升级到" + star + "星。订单未支付，星级未变。");
	}

	private static String page(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}

	// ---------------------------------------------------------------- profiles

	private Object employeeDetail(User u) {
		JSONArray list = new JSONArray();
		for (WorkExp e : sv.workExps) {
			if (e.userId == u.id) {
				list.add(exp(e));
			}
		}
		return ok("", "user", user(u), "workExperienceList", list);
	}

	private Object employeeUpdate(Req r) {
		User u = r.user();
		u.nickname = r.s("nickname");
		u.sex = r.opt("sex");
		u.education = r.opt("education");
		return ok("修改成功");
	}

	private Object expSave(Req r) {
		User u = r.user();
		WorkExp e = null;
		if (r.s("workExperienceId") != null) {
			int id = r.i("workExperienceId");
			for (WorkExp x : sv.workExps) {
				if (x.id == id && x.userId == u.id) {
					e = x;
				}
			}
			if (e == null) {
				throw new Fail("500", "工作经历不存在");
			}
		} else {
			e = new WorkExp();
			e.id = sv.nextId();
			e.userId = u.id;
			sv.workExps.add(e);
		}
		e.companyName = r.s("companyName");
		e.bossName = r.s("bossName");
		e.bossPhone = r.s("bossPhone");
		e.workmateName = r.s("workmateName");
		e.workmatePhone = r.s("workmatePhone");
		e.myPosition = r.s("myPosition");
		e.startTime = r.s("startTime");
		e.endTime = r.s("endTime");
		return ok("保存成功");
	}

	private Object expDelete(Req r) {
		User u = r.user();
		int id = r.i("id");
		if (!sv.workExps.removeIf(e -> e.id == id && e.userId == u.id)) {
			throw new Fail("500", "工作经历不存在");
		}
		return ok("删除成功");
	}

	private Object companyDetail(User b) {
		return ok("", "companyName", b.companyName, "bossName", b.bossName, "headImage", b.headImage, "techLevel", b.techLevel,
				"phone", b.phone, "contactWay", b.contactWay, "address", b.address, "isRegister", b.isRegister,
				"repairRank", b.repairRank, "project", b.project, "description", b.description);
	}

	private Object companyUpdate(Req r) {
		User b = r.user();
		b.companyName = r.s("companyName");
		b.bossName = r.s("bossName");
		b.address = r.s("address");
		b.contactWay = r.s("contactWay");
		b.isRegister = r.opt("isRegister");
		b.repairRank = r.opt("repairRank");
		b.description = r.s("description");
		b.project = r.s("project");
		if (b.companyName != null) {
			b.nickname = b.companyName;
		}
		return ok("修改成功");
	}

	// ---------------------------------------------------------------- templates and search

	private Object templates(Req r) {
		int type = r.i("id");
		JSONArray list = new JSONArray();
		for (Template t : sv.templates) {
			if (t.typeId == type) {
				list.add(o("id", t.id, "positionName", t.positionName, "condition", t.condition, "description", t.description));
			}
		}
		return ok("", "positions", list);
	}

	private List<Position> shownPositions(Predicate<Position> keep) {
		return newest(sv.positions, p -> p.isShow == 1 && keep.test(p));
	}

	private List<Resume> shownResumes(Predicate<Resume> keep) {
		return newest(sv.resumes, res -> res.isShow == 1 && keep.test(res));
	}

	private JSONArray positions(List<Position> list) {
		JSONArray a = new JSONArray();
		list.forEach(p -> a.add(position(p)));
		return a;
	}

	private JSONArray resumes(List<Resume> list) {
		JSONArray a = new JSONArray();
		list.forEach(res -> a.add(resume(res)));
		return a;
	}

	/** Recommendations: type "0" (employer) resumes, else positions; those matching the user's own names first. */
	private Object intelligentSearch(Req r) {
		User u = r.optUser();
		List<String> names = new ArrayList<>();
		if (u != null) {
			sv.positions.stream().filter(p -> p.bossId == u.id).forEach(p -> names.add(p.positionName));
			sv.resumes.stream().filter(res -> res.userId == u.id).forEach(res -> names.add(res.positionName));
		}
		if ("0".equals(r.s("type"))) {
			List<Resume> list = shownResumes(res -> u == null || res.userId != u.id);
			list.sort(Comparator.comparing(res -> names.contains(res.positionName) ? 0 : 1));
			return ok("", "resumeList", resumes(list.subList(0, Math.min(20, list.size()))));
		}
		List<Position> list = shownPositions(p -> u == null || p.bossId != u.id);
		list.sort(Comparator.comparing(p -> names.contains(p.positionName) ? 0 : 1));
		return ok("", "positionList", positions(list.subList(0, Math.min(20, list.size()))));
	}

	/** Search from Home: address contains the city, equal salary level (0 or none: any), name contains the job. */
	private Object query(Req r) {
		String city = r.s("address"), job = r.s("positionName");
		Integer level = r.opt("moneyLevel");
		boolean anyLevel = level == null || level == 0;
		if ("0".equals(r.s("type"))) {
			return ok("", "resumeList", resumes(r.page(shownResumes(res -> has(res.address, city) && has(res.positionName, job)
					&& (anyLevel || String.valueOf(level).equals(res.moneyLevel))))));
		}
		return ok("", "positionList", positions(r.page(shownPositions(p -> has(p.address, city) && has(p.positionName, job)
				&& (anyLevel || level.equals(p.moneyLevel))))));
	}

	private Object queryPosition(Req r) {
		String k = r.s("search");
		return ok("", "positionList", positions(r.page(shownPositions(p -> has(p.positionName, k) || has(p.address, k)
				|| has(sv.users.get(p.bossId).companyName, k) || has(p.description, k) || has(p.condition, k) || has(p.benefits, k)))));
	}

	private Object queryResume(Req r) {
		String k = r.s("search");
		return ok("", "resumeList", resumes(r.page(shownResumes(res -> has(res.positionName, k) || has(res.address, k)
				|| has(res.experience, k) || has(sv.users.get(res.userId).nickname, k)))));
	}

	// ---------------------------------------------------------------- positions

	private Object bossPositions(Req r) {
		User u = r.user();
		return ok("", "positionList", positions(newest(sv.positions, p -> p.bossId == u.id)));
	}

	private Object positionSave(Req r) {
		User u = r.user();
		String name = r.need("positionName");
		Position p = r.s("positionId") != null ? myPosition(r, "positionId") : null;
		int count = 0;
		for (Position x : sv.positions) {
			if (x.bossId == u.id) {
				count++;
				if (x != p && name.equals(x.positionName)) {
					throw new Fail("419", "您已发布过该岗位");
				}
			}
		}
		if (p == null) {
			if (count >= 2 * u.techLevel) {
				throw new Fail("413", "发布的岗位数已达到星级上限");
			}
			p = new Position();
			p.id = sv.nextId();
			p.bossId = u.id;
			p.createTime = p.refreshTime = sv.now();
			sv.positions.add(p);
		}
		p.positionName = name;
		p.moneyLevel = r.opt("moneyLevel");
		p.address = r.s("address");
		p.contactWay = r.s("contactWay");
		p.description = r.s("description");
		p.benefits = r.s("benefits");
		p.condition = r.s("condition");
		return ok("保存成功");
	}

	private Object positionDelete(Req r) {
		Position p = myPosition(r, "id");
		sv.positions.remove(p);
		removeLinks(a -> a.positionId == p.id, i -> i.positionId == p.id);
		return ok("删除成功");
	}

	/** Removes the applications and invitations and the messages made for them. */
	private void removeLinks(Predicate<Apply> applies, Predicate<Invite> invites) {
		for (Apply a : new ArrayList<>(sv.applies)) {
			if (applies.test(a)) {
				sv.applies.remove(a);
				sv.messages.removeIf(m -> m.type == 1 && m.ref == a.id);
			}
		}
		for (Invite i : new ArrayList<>(sv.invites)) {
			if (invites.test(i)) {
				sv.invites.remove(i);
				sv.messages.removeIf(m -> m.type == 2 && m.ref == i.id);
			}
		}
	}

	private Object positionDetail(Req r) {
		r.user();
		Position p = positionById(r.i("id"));
		JSONArray applyList = new JSONArray(), inviteList = new JSONArray();
		newest(sv.applies, a -> a.positionId == p.id).forEach(a -> applyList.add(apply(a)));
		sv.invites.stream().filter(i -> i.positionId == p.id).forEach(i -> inviteList.add(invite(i)));
		return ok("", "position", position(p), "applyList", applyList, "inviteList", inviteList);
	}

	private Object invite(Req r) {
		User b = r.user();
		Position p = myPosition(r, "positionId");
		Resume res = resumeById(r.i("resumeId"));
		for (Invite x : sv.invites) {
			if (x.resumeId == res.id && x.positionId == p.id) {
				throw new Fail("415", "已邀请过");
			}
		}
		Invite i = new Invite();
		i.id = sv.nextId();
		i.resumeId = res.id;
		i.positionId = p.id;
		i.bossId = b.id;
		i.time = sv.now();
		sv.invites.add(i);
		sv.message(res.userId, 2, i.id, o("companyName", b.companyName != null ? b.companyName : RecruitServer.display(b),
				"positionName", p.positionName, "inviteDate", i.time));
		return ok("邀请成功");
	}

	// ---------------------------------------------------------------- resumes and applications

	private JSONArray myResumes(User u) {
		return resumes(newest(sv.resumes, res -> res.userId == u.id));
	}

	private Object resumeSave(Req r) {
		User u = r.user();
		String name = r.need("positionName");
		Resume res = r.s("resumeId") != null ? myResume(r, "resumeId") : null;
		if (sv.templates.stream().noneMatch(t -> name.equals(t.positionName))) {
			throw new Fail("418", "没有这个岗位");
		}
		for (Resume x : sv.resumes) {
			if (x.userId == u.id && x != res && name.equals(x.positionName)) {
				throw new Fail("419", "该岗位的名片已存在");
			}
		}
		if (res == null) {
			res = new Resume();
			res.id = sv.nextId();
			res.userId = u.id;
			res.createTime = res.refreshTime = sv.now();
			sv.resumes.add(res);
		}
		res.positionName = name;
		res.moneyLevel = r.s("moneyLevel") != null ? String.valueOf(r.i("moneyLevel")) : "0";
		res.address = r.s("address");
		res.contactWay = r.s("contactWay");
		res.experience = r.s("experience");
		return ok("保存成功");
	}

	private Object resumeDelete(Req r) {
		Resume res = myResume(r, "id");
		sv.resumes.remove(res);
		removeLinks(a -> a.resumeId == res.id, i -> i.resumeId == res.id);
		return ok("删除成功", "resumeList", myResumes(sv.users.get(res.userId)));
	}

	private Object resumeDetail(Req r) {
		User viewer = r.user();
		Resume res = resumeById(r.i("id"));
		User owner = sv.users.get(res.userId);
		if (viewer.status == 0 && viewer.techLevel < owner.techLevel) {
			throw new Fail("420", "您的星级低于该人才的星级");
		}
		return ok("", "resume", resume(res));
	}

	private Object myApplies(Req r) {
		User u = r.user();
		JSONArray list = new JSONArray();
		newest(sv.applies, a -> a.userId == u.id).forEach(a -> list.add(apply(a)));
		return ok("", "applyList", list);
	}

	private Object apply(Req r) {
		User u = r.user();
		Resume res = myResume(r, "resumeId");
		Position p = positionById(r.i("positionId"));
		for (Apply x : sv.applies) {
			if (x.userId == u.id && x.positionId == p.id) {
				throw new Fail("414", "您已申请过该岗位");
			}
		}
		Apply a = new Apply();
		a.id = sv.nextId();
		a.resumeId = res.id;
		a.positionId = p.id;
		a.userId = u.id;
		a.time = sv.now();
		sv.applies.add(a);
		sv.message(p.bossId, 1, a.id, o("nickName", RecruitServer.display(u), "positionName", p.positionName, "applyDate", a.time));
		return ok("申请成功");
	}

	// ---------------------------------------------------------------- messages

	private Object hasNewMessage(Req r) {
		User u = r.user();
		return ok("", "hasNewMessage", sv.messages.stream().anyMatch(m -> m.userId == u.id && m.isRead == 0));
	}

	private Object messageList(Req r) {
		User u = r.user();
		int type = r.i("type");
		JSONArray list = new JSONArray();
		newest(sv.messages, m -> m.userId == u.id && m.type == type).forEach(m -> list.add(msg(m)));
		return ok("", "messageList", list);
	}

	private Object messageDelete(Req r) {
		User u = r.user();
		int id = r.i("id");
		if (!sv.messages.removeIf(m -> m.id == id && m.userId == u.id)) {
			throw new Fail("500", "消息不存在");
		}
		return ok("删除成功");
	}

	private Object inviteDetail(Req r) {
		Msg m = myMessage(r, r.user(), 2);
		m.isRead = 1;
		return ok("", "invite", invite(byId(sv.invites, i -> i.id, m.ref, "500", "邀请不存在")));
	}

	private Object applyDetail(Req r) {
		Msg m = myMessage(r, r.user(), 1);
		m.isRead = 1;
		return ok("", "apply", apply(byId(sv.applies, a -> a.id, m.ref, "500", "申请不存在")));
	}

	/** The chat message of one sender: answers the sender's newest line to the reader. */
	private Object chatDetail(Req r) {
		User u = r.user();
		Msg m = myMessage(r, u, 3);
		m.isRead = 1;
		for (int i = sv.chats.size() - 1; i >= 0; i--) {
			Chat c = sv.chats.get(i);
			if (c.from == m.ref && c.to == u.id) {
				return ok("", "chat", chat(c));
			}
		}
		return ok("", "chat", o("from", user(userById(m.ref)), "to", user(u)));
	}

	// ---------------------------------------------------------------- favourites and chat

	private Object friends(Req r) {
		User u = r.user();
		String search = r.s("search");
		JSONArray list = new JSONArray();
		for (int id : follows(u)) {
			User f = sv.users.get(id);
			if (has(f.nickname, search)) {
				list.add(user(f));
			}
		}
		return ok("", "friendList", list);
	}

	private Object follow(Req r) {
		User u = r.user();
		int id = userById(r.i("id")).id;
		if (id == u.id) {
			throw new Fail("500", "不能收藏自己");
		}
		if (!follows(u).contains(id)) {
			follows(u).add(id);
		}
		return ok("收藏成功");
	}

	/** One type "3" message per sender and receiver, updated and made unread by each line sent. */
	private Object chatSend(Req r) {
		User u = r.user();
		User to = userById(r.i("to"));
		Chat c = new Chat();
		c.id = sv.nextId();
		c.from = u.id;
		c.to = to.id;
		c.content = r.need("content");
		c.time = sv.now();
		sv.chats.add(c);
		JSONObject summary = o("name", RecruitServer.display(u), "headImage", RecruitServer.BASE + u.headImage,
				"message", c.content, "chatDate", c.time);
		Msg m = sv.messages.stream().filter(x -> x.userId == to.id && x.type == 3 && x.ref == u.id).findFirst().orElse(null);
		if (m == null) {
			sv.message(to.id, 3, u.id, summary);
		} else {
			m.summary = summary.toJSONString();
			m.isRead = 0;
			m.time = c.time;
		}
		return ok("发送成功");
	}

	/** The lines from "from" to the reader that the reader has not fetched yet, each answered once. */
	private Object chatView(Req r) {
		User u = r.user();
		int from = r.i("from");
		JSONArray list = new JSONArray();
		for (Chat c : sv.chats) {
			if (c.from == from && c.to == u.id && !c.fetched) {
				c.fetched = true;
				list.add(chat(c));
			}
		}
		return ok("", "chatList", list);
	}

	/**
	 * Page 1 holds the newest "size" lines of the conversation, page 2 the ones before them, and so on
	 * (ChatActivity opens on page 1, "next" counts up to older lines until a page comes back empty);
	 * each page is in time order. Showing the history fetches the other side's lines, so chat/view
	 * does not answer them again, and reads the chat message from that user.
	 */
	private Object chatHistory(Req r) {
		User u = r.user();
		int other = r.i("to");
		List<Chat> talk = new ArrayList<>();
		for (Chat c : sv.chats) {
			if (c.from == u.id && c.to == other || c.from == other && c.to == u.id) {
				talk.add(c);
				if (c.to == u.id) {
					c.fetched = true;
				}
			}
		}
		sv.messages.stream().filter(m -> m.userId == u.id && m.type == 3 && m.ref == other).forEach(m -> m.isRead = 1);
		int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 20));
		int end = talk.size() - (page - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, end - size); i < end; i++) {
			list.add(chat(talk.get(i)));
		}
		return ok("", "chatList", list);
	}

	// ---------------------------------------------------------------- questions and events

	private Object problemAdd(Req r) {
		User u = r.user();
		Problem p = new Problem();
		p.id = sv.nextId();
		p.userId = u.id;
		p.content = r.need("content");
		p.type = r.s("type");
		p.time = sv.now();
		sv.problems.add(p);
		return ok("提问成功");
	}

	private Object problemDetail(Req r) {
		Problem p = problemById(r.i("problemId"));
		JSONArray list = new JSONArray();
		List<Answer> all = new ArrayList<>();
		sv.answers.stream().filter(a -> a.problemId == p.id).forEach(all::add);
		for (Answer a : r.page(all)) {
			list.add(o("id", a.id, "problemId", a.problemId, "content", a.content, "createTime", String.valueOf(a.time),
					"status", a.status, "user", user(sv.users.get(a.userId))));
		}
		return ok("", "problem", note(p), "answerList", list);
	}

	private Object problemAnswer(Req r) {
		User u = r.user();
		Problem p = problemById(r.i("problemId"));
		if (p.status == 0) {
			throw new Fail("500", "该问题已解决，不能再回复");
		}
		Answer a = new Answer();
		a.id = sv.nextId();
		a.problemId = p.id;
		a.userId = u.id;
		a.content = r.need("content");
		a.time = sv.now();
		sv.answers.add(a);
		return ok("回复成功");
	}

	private Object accept(Req r) {
		User u = r.user();
		Problem p = problemById(r.i("problemId"));
		Answer a = answerById(r.i("answerId"));
		if (p.userId != u.id) {
			throw new Fail("500", "只有提问者才能采纳回答");
		}
		if (a.problemId != p.id || p.status == 0) {
			throw new Fail("500", "不能采纳该回答");
		}
		a.status = 0;
		p.status = 0;
		p.bestAnswerId = a.id;
		return ok("采纳成功");
	}

	private List<Object> events() {
		List<Object> list = new ArrayList<>(sv.activities);
		list.sort(Comparator.comparingLong(a -> -((JSONObject) a).getLongValue("createTime")));
		return list;
	}

	private int activeNum() {
		return (int) sv.signs.values().stream().distinct().filter(id -> !sv.users.get(id).frozen).count();
	}
}
