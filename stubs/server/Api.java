/*
 * Keeps all forum data in static collections and answers each request path through ROUTES. An
 * action reads its parameters from P, checks them, changes the state and returns a tree of ordered
 * maps and lists built by m(). On an error it throws Fail instead, and Reply returns data under a
 * code other than 100. Views of users, threads, floors and praises are rebuilt from the raw
 * records on every call, so counts and the viewer's flags follow the current state. Lists are
 * paged with page() from a time cursor, or with pageNo() by page number. seed() fills the cities,
 * circles, topics, an editor user with sample threads, and their pictures; page(String, P) renders
 * the few HTML pages.
 */
import java.util.*;
import java.util.function.*;
import java.util.stream.*;

/**
 * Backend stand-in, part 2: the actions of shared/notes/server.md section 5 over the in-memory state of section 6.
 * Every scalar goes out as a JSON string; lists are never null; ids are numeric strings; times are Unix seconds,
 * unique (one clock for every list, see now()). All calls run on the one server thread, so there are no locks.
 */
class Api {
	static final String IMG = "http://img.lifeportal.example/";	// image base URL: IMG + upload key
	static final String WEB = "http://w.lifeportal.example";		// pages the server hands out
	static final String SHARE = "http://m.lifeportal.example";		// share-only URLs
	static final String VERSION = System.getenv().getOrDefault("NEWEST_VERSION", "1.0");	// newest client version (start.sh: default AndroidManifest versionName)
	static final Random RND = new Random();

	/** A failed action: Code/Message as given, Data []. */
	static class Fail extends RuntimeException {
		final String code;
		Fail(String code, String msg) { super(msg); this.code = code; }
	}
	/** A reply whose Code is not 100 (110, 120) but which carries Data. */
	static class Reply {
		final String code, msg; final Object data;
		Reply(String code, String msg, Object data) { this.code = code; this.msg = msg; this.data = data; }
	}
	static Fail fail(String msg) { return new Fail("101", msg); }
	static Fail gone() { return new Fail("250", "该帖子不存在或已被删除"); }

	/** Request parameters (form body + query), names matched case-insensitively. */
	static class P {
		final Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/** The value, "" when absent or "null". */
		String s(String k) { String v = m.get(k); return v == null || v.equals("null") ? "" : v; }
		/** An id: "" when absent, empty, "null" or "0". */
		String id(String k) { String v = s(k).trim(); return v.equals("0") ? "" : v; }
		boolean has(String k) { return !s(k).isEmpty(); }
		int i(String k, int d) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return d; } }
		/** The first of several accepted names that is given. */
		String any(String... ks) { for (String k : ks) if (!id(k).isEmpty()) return id(k); return ""; }
	}

	// ---------------------------------------------------------------- state

	static class User {
		String uid, mobile = "", nickname = "", sex = "0", ageY = "", ageM = "", ageD = "", avatar = "", siteid = "";
		String imPass = hex(8), rytoken = hex(16), chatDay = "";
		long regtime, lastlogin; boolean locked;
		final Map<String, String> binds = new TreeMap<>();		// ctype (1 QQ, 2 Weibo, 3 WeChat) -> openid
		final Set<String> chartUids = new LinkedHashSet<>(), objectUids = new LinkedHashSet<>();
	}
	static class Site { String id, title, pinyin, point, startImg; long startTime, endTime; }
	static class Cat { String id, title; }
	static class Group { String id, pid, title, desc, icon; boolean hot; }
	static class Topic { String id, title, content, images, siteid, gid; long addtime; }
	static class Act { String id, title, brief, award, images, width, height; long endTime; }
	static class Att { String url, width, height; }
	static class Theme {
		String id, uid, siteid, gid = "0", tpid = "0", atpid = "0", type, content, ctype = "0", title = "", isweb = "0";
		List<Att> atts = new ArrayList<>(); long addtime, lasttime; int views; boolean recommend, deleted;
	}
	/** A floor (floor == "") or a reply inside floor `floor`. */
	static class Post { String pid, tid, uid, floor = "", reid = "", content; List<Att> atts = new ArrayList<>(); long addtime; String stick = "0"; }
	/** A timed relation: praise (a = tid, b = uid), follow (a = uid, b = lid). */
	static class Rel { final String a, b; final long t; Rel(String a, String b, long t) { this.a = a; this.b = b; this.t = t; } }
	static class Fav { String uid, ctype, id; long t; }
	static class Addr { String id, uid, cname, tel, citynum, citystr, address, isdefault; }
	static class Dsf { String dsfid, ctype, openid, nickname = "", avatar = "", sex = "0"; }
	static class Coupon { String id, title, img, nowPrice, oldPrice; int stock; }
	static class RecGroup { String id, siteid; long timestamp; List<Map<String, Object>> lists = new ArrayList<>(); }

	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, String[]> codes = new HashMap<>();			// mobile -> {code, expiry}
	static final Map<String, Site> sites = new LinkedHashMap<>();
	static final List<Cat> cats = new ArrayList<>();
	static final Map<String, Group> groups = new LinkedHashMap<>();
	static final Map<String, Topic> topics = new LinkedHashMap<>();
	static final Map<String, Act> acts = new LinkedHashMap<>();
	static final Map<String, Theme> themes = new LinkedHashMap<>();
	static final Map<String, Post> posts = new LinkedHashMap<>();
	static final List<Rel> praises = new ArrayList<>(), listens = new ArrayList<>();
	static final List<Fav> favs = new ArrayList<>();
	static final Map<String, Set<String>> groupFollows = new HashMap<>(), topicFollows = new HashMap<>(), blacklist = new HashMap<>();
	static final List<Addr> addrs = new ArrayList<>();
	static final Map<String, Dsf> dsfs = new LinkedHashMap<>();			// "ctype:openid" -> identity
	static final Map<String, Coupon> coupons = new LinkedHashMap<>();
	static final List<RecGroup> recs = new ArrayList<>();
	static final List<Map<String, Object>> notices = new ArrayList<>(), tools = new ArrayList<>();
	static final List<Map<String, String>> feedback = new ArrayList<>(), reports = new ArrayList<>(), chats = new ArrayList<>();
	static int nextUid = 1001, nextTid = 101, nextPid = 501, nextAddr = 1, nextDsf = 1;
	static long clock;

	static long wall() { return System.currentTimeMillis() / 1000; }
	/** Event time: wall clock, bumped so that no two events share a second (list cursors stay unique). */
	static long now() { return clock = Math.max(wall(), clock + 1); }
	static String hex(int n) { StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(Integer.toHexString(RND.nextInt(16))); return b.toString(); }

	// ---------------------------------------------------------------- JSON pieces (server.md 3.1)

	/** An ordered JSON object; numbers and booleans become strings, null becomes "". */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			r.put((String) kv[i], v == null ? "" : v instanceof Number || v instanceof Boolean ? String.valueOf(v) : v);
		}
		return r;
	}
	static <T> List<Object> map(Collection<T> l, Function<T, Object> f) { return l.stream().map(f).collect(Collectors.toList()); }
	static String b(boolean v) { return v ? "1" : "0"; }

	static Map<String, Object> level() { return m("gimg", IMG + "seed/v1.png", "sgimg", IMG + "seed/bg.png", "gname", "V1"); }

	static User ghost(String uid) { User u = new User(); u.uid = uid; return u; }
	static User userOr(String uid) { User u = users.get(uid); return u != null ? u : ghost(uid); }
	static long live(User u) { return themes.values().stream().filter(t -> !t.deleted && t.uid.equals(u.uid)).count(); }
	static boolean follows(String uid, String lid) { return listens.stream().anyMatch(r -> r.a.equals(uid) && r.b.equals(lid)); }

	/** One user: the union of B1/B2/B4/B5/G5 fields; ulisten = whether `viewer` follows them. */
	static Map<String, Object> user(User u, String viewer) {
		Site s = sites.get(u.siteid);
		long fans = listens.stream().filter(r -> r.b.equals(u.uid)).count();
		long replies = posts.values().stream().filter(x -> x.uid.equals(u.uid)).count();
		return m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex, "age_y", u.ageY, "age_m", u.ageM,
				"age_d", u.ageD, "regtime", u.regtime, "siteid", s == null ? "0" : s.id, "province", "", "city", s == null ? "" : s.title,
				"lastlogintime", u.lastlogin, "baidumsgid", "", "integration", 2 * live(u) + replies, "tnum", live(u), "fnum", fans,
				"user_listen", listens.stream().filter(r -> r.a.equals(u.uid)).count(), "user_fan", fans,
				"ulisten", b(viewer != null && follows(viewer, u.uid)), "UserGroup", level());
	}
	static Map<String, Object> site(Site s) { return m("id", s.id, "title", s.title, "pinyin", s.pinyin, "point", s.point, "wechaturl", SHARE + "/" + s.pinyin); }

	static Map<String, Object> group(Group g, String uid) {
		return m("id", g.id, "gid", g.id, "pid", g.pid, "title", g.title, "gname", g.title, "icon", g.icon, "face", g.icon,
				"description", g.desc, "desc", g.desc, "gdesc", g.desc, "share_text", "来「" + g.title + "」圈子看看吧",
				"follow", b(groupFollows.getOrDefault(uid, Set.of()).contains(g.id)),
				"tcount", themes.values().stream().filter(t -> !t.deleted && t.gid.equals(g.id)).count(),
				"list_count", groupFollows.values().stream().filter(f -> f.contains(g.id)).count(), "topiclist", "0");
	}
	static Map<String, Object> topic(Topic tp, String uid) {
		return m("id", tp.id, "tpid", tp.id, "title", tp.title, "name", tp.title, "content", tp.content, "images", tp.images,
				"iscity", b(!tp.siteid.equals("0")), "follow", b(topicFollows.getOrDefault(uid, Set.of()).contains(tp.id)),
				"threadnum", themes.values().stream().filter(t -> !t.deleted && t.tpid.equals(tp.id)).count(),
				"addtime", tp.addtime, "gid", tp.gid, "siteid", tp.siteid);
	}
	static Map<String, Object> act(Act a) {
		List<Theme> l = themes.values().stream().filter(t -> !t.deleted && t.atpid.equals(a.id)).collect(Collectors.toList());
		return m("id", a.id, "atpid", a.id, "title", a.title, "brief", a.brief, "award_brief", a.award, "images", a.images,
				"width", a.width, "height", a.height, "endTime", a.endTime, "endtime", a.endTime,
				"mannum", l.stream().map(t -> t.uid).distinct().count(), "picnum", l.stream().mapToInt(t -> t.atts.size()).sum(),
				"topicActivityShareUrl", SHARE + "/activity/" + a.id, "topicActivityDetailsUrl", WEB + "/activity/" + a.id + "/detail");
	}
	static List<Object> atts(List<Att> l) { return map(l, a -> m("url", a.url, "width", a.width, "height", a.height)); }
	static boolean faved(String uid, String ctype, String id) { return favs.stream().anyMatch(f -> f.uid.equals(uid) && f.ctype.equals(ctype) && f.id.equals(id)); }
	static boolean praised(String tid, String uid) { return praises.stream().anyMatch(r -> r.a.equals(tid) && r.b.equals(uid)); }

	/** One thread with the flags of `viewer` (server.md 3.1 Thread). */
	static Map<String, Object> theme(Theme t, String viewer) {
		User u = userOr(t.uid); Group g = groups.get(t.gid); Topic tp = topics.get(t.tpid);
		boolean fav = faved(viewer, "1", t.id), pr = praised(t.id, viewer);
		return m("id", t.id, "tid", t.id, "gid", t.gid, "gtitle", g == null ? "" : g.title, "title", t.title, "content", t.content,
				"uid", t.uid, "unickname", u.nickname, "uavatar", u.avatar, "avatar", u.avatar, "usex", u.sex, "uexploit", "0",
				"UserGroup", level(), "addtime", t.addtime, "lasttime", t.lasttime, "timestamp", t.addtime,
				"praise", praises.stream().filter(r -> r.a.equals(t.id)).count(),
				"replies", posts.values().stream().filter(x -> x.tid.equals(t.id)).count(), "views", t.views,
				"picnum", t.atts.size(), "ctype", t.ctype, "tags", "", "isweb", t.isweb, "ufav", b(fav), "utpraise", b(pr),
				"ulisten", b(follows(viewer, t.uid)), "threadUserFav", fav, "threadUserPraise", pr,
				"sharethreadurl", SHARE + "/thread/" + t.id, "Attachment", atts(t.atts), "tpid", t.tpid, "atpid", t.atpid,
				"threadType", t.type, "topic", m("id", t.tpid, "title", tp == null ? "" : tp.title),
				"stickcount", posts.values().stream().filter(x -> x.tid.equals(t.id) && x.floor.isEmpty() && !x.stick.equals("0")).count(),
				"type", t.isweb, "forumtype", t.isweb, "recommend_url", "");	// the newer lists open a web thread by these
	}
	static List<Post> subs(String floorPid) {
		return posts.values().stream().filter(x -> x.floor.equals(floorPid)).sorted(Comparator.comparingLong(x -> x.addtime)).collect(Collectors.toList());
	}
	/** A floor (Post of server.md 3.1) with its first three sub-replies (the old detail list shows those and links the rest). */
	static Map<String, Object> floor(Post x) {
		User u = userOr(x.uid); List<Post> all = subs(x.pid), s = all.subList(0, Math.min(3, all.size()));
		return m("pid", x.pid, "pmid", x.pid, "fpid", "0", "tid", x.tid, "uid", x.uid, "unickname", u.nickname, "uavatar", u.avatar,
				"avatar", u.avatar, "uexploit", "0", "UserGroup", level(), "content", x.content, "addtime", x.addtime,
				"replies", all.size(), "stick", x.stick, "Attachment", atts(x.atts), "postpost", map(s, Api::sub));
	}
	/** A reply inside a floor (SubReply of server.md 3.1). */
	static Object sub(Post x) {
		User u = userOr(x.uid);
		return m("pid", x.pid, "pmid", x.floor, "fpid", x.floor, "tid", x.tid, "uid", x.uid, "unickname", u.nickname,
				"uavatar", u.avatar, "avatar", u.avatar, "uexploit", "0", "UserGroup", level(), "reid", x.reid,
				"renickname", userOr(x.reid).nickname, "content", x.content, "addtime", x.addtime, "replies", "0", "stick", "0",
				"Attachment", atts(x.atts));
	}
	static Map<String, Object> praiser(Rel r) {
		User u = userOr(r.b);
		return m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "addtime", r.t, "uexploit", "0", "UserGroup", level());
	}
	static Map<String, Object> coupon(Coupon c) {
		return m("id", c.id, "title", c.title, "img", c.img, "nowPrice", c.nowPrice, "oldPrice", c.oldPrice, "Url", WEB + "/coupon/" + c.id + "?from=app");
	}

	// ---------------------------------------------------------------- helpers

	static int size(P p) { int n = p.i("pagesize", 20); return n > 0 ? n : 20; }
	/**
	 * The page after the item whose cursor equals `cursor` (the first page when no cursor); when no item has that
	 * cursor (it was deleted), the page starts at the first item past it in the list's order.
	 */
	static <T> List<T> page(List<T> l, ToLongFunction<T> cur, String cursor, int size, boolean desc) {
		int from = 0;
		if (!cursor.trim().isEmpty()) {
			long c; try { c = Long.parseLong(cursor.trim()); } catch (NumberFormatException e) { c = 0; }
			from = l.size();
			for (int i = 0; i < l.size(); i++) if (cur.applyAsLong(l.get(i)) == c) { from = i + 1; break; }
			if (from == l.size()) for (int i = 0; i < l.size(); i++) {
				long v = cur.applyAsLong(l.get(i));
				if (desc ? v < c : v > c) { from = i; break; }
			}
		}
		return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
	}
	static <T> List<T> pageNo(List<T> l, P p) { int n = size(p), from = (Math.max(p.i("p", 1), 1) - 1) * n; return l.subList(Math.min(from, l.size()), Math.min(from + n, l.size())); }
	static Stream<Theme> live() { return themes.values().stream().filter(t -> !t.deleted); }
	static Comparator<Theme> byAdd() { return Comparator.comparingLong((Theme t) -> t.addtime).reversed(); }
	static Comparator<Theme> byLast() { return Comparator.comparingLong((Theme t) -> t.lasttime).reversed(); }
	static Theme theme(String tid) { Theme t = themes.get(tid); if (t == null || t.deleted) throw gone(); return t; }
	static User need(String uid) { User u = users.get(uid); if (u == null) throw fail("用户不存在，请重新登录"); return u; }
	static User byMobile(String mobile) { return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null); }
	static User bound(String ctype, String openid) { return users.values().stream().filter(u -> openid.equals(u.binds.get(ctype))).findFirst().orElse(null); }
	static String mobile(P p) { String s = p.s("mobile").trim(); if (!s.matches("1\\d{10}")) throw fail("请输入正确的手机号码"); return s; }
	static User newUser(String mobile) {
		User u = new User(); u.uid = String.valueOf(nextUid++); u.mobile = mobile; u.regtime = u.lastlogin = wall();
		u.rytoken = u.uid + ":" + u.rytoken;	// the RongCloud token names its user before the ':' (the IM stand-in reads it so)
		users.put(u.uid, u); return u;
	}
	/** Checks and consumes the code sent to `mobile` by getTestGetCode. */
	static void useCode(String mobile, String code) {
		String[] c = codes.get(mobile);
		if (c == null || !c[0].equals(code.trim())) throw fail("验证码错误");
		codes.remove(mobile);
		if (Long.parseLong(c[1]) < wall()) throw fail("验证码已过期，请重新获取");
	}
	/** Image URLs from an `images`/`avatar` param: a JSON array of keys, upload replies {"key":..} or URLs, or one key/URL. */
	static List<String> images(String s) {
		List<String> r = new ArrayList<>();
		if (s.trim().isEmpty()) return r;
		Object o; try { o = Server.parseJson(s); } catch (RuntimeException e) { o = s.trim(); }
		for (Object e : o instanceof List ? (List<?>) o : List.of(o)) {
			if (e instanceof Map) e = ((Map<?, ?>) e).get("key");
			if (e instanceof Long) e = String.valueOf(e);
			if (e instanceof String && !((String) e).isEmpty()) r.add(url((String) e));
		}
		return r;
	}
	static String url(String keyOrUrl) {
		String s = keyOrUrl.trim(); int q = s.indexOf('?');
		if (q >= 0) s = s.substring(0, q);
		return s.startsWith("http://") || s.startsWith("https://") ? s : IMG + s;
	}
	static List<Att> toAtts(List<String> urls) {
		List<Att> r = new ArrayList<>();
		for (String u : urls) {
			Att a = new Att(); a.url = u;
			int[] d = u.startsWith(IMG) ? Server.dims(u.substring(IMG.length())) : null;
			a.width = d == null ? "0" : String.valueOf(d[0]); a.height = d == null ? "0" : String.valueOf(d[1]);
			r.add(a);
		}
		return r;
	}
	/** SelectCityActivity tells the server nothing: a user without a city adopts the first siteid a request carries. */
	static void adoptSite(P p) {
		User u = users.get(p.id("uid"));
		if (u != null && u.siteid.isEmpty() && sites.containsKey(p.id("siteid"))) u.siteid = p.id("siteid");
	}
	static Set<String> set(Map<String, Set<String>> m, String k) { return m.computeIfAbsent(k, x -> new LinkedHashSet<>()); }

	// ---------------------------------------------------------------- A. login

	static Object getTestGetCode(P p) {
		String mobile = mobile(p);
		if ("Register".equals(p.s("tab")) && byMobile(mobile) != null) throw fail("该手机号已注册，请直接登录");
		String code = String.valueOf(100000 + RND.nextInt(900000));
		codes.put(mobile, new String[] {code, String.valueOf(wall() + 600)});
		System.out.println("SMS code " + code + " for " + mobile + ("voice".equals(p.s("type")) ? " (voice call)" : ""));
		return List.of();
	}
	static Map<String, Object> login(User u) {
		Map<String, Object> r = user(u, null); Site s = sites.get(u.siteid);
		r.putAll(m("tel", u.mobile, "username", u.uid, "password", u.imPass, "rytoken", u.rytoken, "dsfavatar", u.avatar,
				"dsfid", "0", "site", s == null ? m("id", "0", "title", "", "pinyin", "") : site(s)));
		return r;
	}
	static Reply loggedIn(User u) { u.lastlogin = wall(); return new Reply(u.siteid.isEmpty() ? "120" : "100", "", login(u)); }

	static Object getLogin(P p) {
		String mobile = mobile(p);
		useCode(mobile, p.s("auth_code"));
		User u = byMobile(mobile);
		if (u == null) { u = newUser(mobile); u.nickname = "用户" + mobile.substring(7); }
		return loggedIn(u);
	}
	static Object getRegister(P p) {
		String nick = p.s("nickname").trim(), mobile = mobile(p);
		if (nick.isEmpty()) throw fail("请输入昵称");
		if (byMobile(mobile) != null) throw fail("该手机号已注册，请直接登录");
		if (users.values().stream().anyMatch(o -> o.nickname.equals(nick))) throw fail("该昵称已被使用");
		Dsf d = null;
		if (!p.id("dsfid").isEmpty()) {	// the registration screen sends dsfid 0 when there is no third-party identity
			d = dsfs.values().stream().filter(x -> x.dsfid.equals(p.id("dsfid"))).findFirst().orElse(null);
			if (d == null) throw fail("第三方账号信息已失效，请重新登录");
			if (bound(d.ctype, d.openid) != null) throw fail("该第三方账号已绑定其他用户");
		}
		useCode(mobile, p.s("auth_code"));
		User u = newUser(mobile); u.nickname = nick; u.sex = p.s("sex").matches("[12]") ? p.s("sex") : "0";
		u.ageY = p.s("age_y"); u.ageM = p.s("age_m"); u.ageD = p.s("age_d");
		List<String> av = images(p.s("avatar"));
		u.avatar = !av.isEmpty() ? av.get(0) : d != null ? d.avatar : "";
		if (d != null) u.binds.put(d.ctype, d.openid);
		return loggedIn(u);
	}
	/** 1003: third-party login; 110 = identity not bound yet (Data.dsfid goes to getRegister). */
	@SuppressWarnings("unchecked")
	static Object getDsfLogin(P p) {
		String ctype = p.any("ctype", "type", "dsftype"), openid = p.any("openid", "dsfopenid", "unionid");
		if (!ctype.matches("[123]") || openid.isEmpty()) throw fail("第三方登录失败，请重试");
		Dsf d = dsfs.computeIfAbsent(ctype + ":" + openid, k -> { Dsf x = new Dsf(); x.dsfid = String.valueOf(nextDsf++); x.ctype = ctype; x.openid = openid; return x; });
		if (p.has("nickname")) d.nickname = p.s("nickname");
		if (p.has("avatar")) d.avatar = url(p.s("avatar"));
		if (p.s("sex").matches("[12]")) d.sex = p.s("sex");
		User u = bound(ctype, openid);
		if (u == null) return new Reply("110", "", m("uid", "", "siteid", "0", "tel", "", "nickname", d.nickname, "avatar", d.avatar,
				"dsfavatar", d.avatar, "username", "", "password", "", "rytoken", "", "dsfid", d.dsfid, "sex", d.sex));
		Reply r = loggedIn(u); ((Map<String, Object>) r.data).put("dsfid", d.dsfid);
		return r;
	}
	static Object setUserMobilePhoneUpdate(P p) {
		User u = need(p.id("uid")); String mobile = mobile(p); User o = byMobile(mobile);
		if (o == u) throw fail("新号码与当前绑定的号码相同");
		if (o != null) throw fail("该手机号已被其他账号使用");
		useCode(mobile, p.s("auth_code"));
		u.mobile = mobile;
		return List.of();
	}
	static Object getUserLoginInfo(P p) { User u = need(p.id("uid")); return m("rytoken", u.rytoken, "username", u.uid, "password", u.imPass, "nickname", u.nickname); }
	static Object getUserState(P p) { return m("islock", b(need(p.id("uid")).locked), "locktime", "0"); }

	// ---------------------------------------------------------------- B. profile

	static Object getMyIndexInfo(P p) {
		User u = need(p.id("uid")); Map<String, Object> r = user(u, null);
		r.put("user_third_party", new ArrayList<>(u.binds.keySet()));
		// the my page shows fnum under 评论, whose button opens my replies: count those (as getUserThreadMyPostList lists them)
		r.put("fnum", String.valueOf(posts.values().stream().filter(x -> x.uid.equals(u.uid) && !themes.get(x.tid).deleted).count()));
		return r;
	}
	static Object getUserBaseInfo(P p) { User u = users.get(p.id("uid")); if (u == null) throw fail("用户不存在"); return user(u, null); }
	static Object setUserInfoUpdate(P p) {
		User u = need(p.id("uid"));
		switch (p.s("tab")) {
		case "date": if (!p.has("age_y")) throw fail("请选择出生日期"); u.ageY = p.s("age_y"); u.ageM = p.s("age_m"); u.ageD = p.s("age_d"); break;
		case "sex": if (!p.s("sex").matches("[12]")) throw fail("请选择性别"); u.sex = p.s("sex"); break;
		case "avatar": if (!p.has("avatar")) throw fail("头像上传失败"); u.avatar = url(p.s("avatar")); break;
		default: throw fail("修改失败，请重试！");
		}
		return List.of();
	}
	/** The IM accounts that send the notices (their conversations in the msg tab): id -> name, picture colour. */
	static final String[][] NOTICE_ACCOUNTS = {{"SomePraiseNotice", "点赞通知", "E74C3C"}, {"CommentsNotify", "评论通知", "3498DB"},
			{"SystemMessages", "系统消息", "F39C12"}, {"TodayRecommend", "今日推荐", "27AE60"}};
	/** B4: array in the order of the requested uids; unknown uids give an empty entry, notice accounts their name. */
	static Object getUserInfo(P p) {
		return map(Arrays.stream(p.s("uid").split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList()), uid -> {
			for (String[] n : NOTICE_ACCOUNTS) if (n[0].equals(uid)) {
				String key = "seed/notice_" + uid + ".png";
				return m("uid", uid, "nickname", n[1], "avatar", Server.files.containsKey(key) ? Api.IMG + key : Server.png(key, 96, 96, Integer.parseInt(n[2], 16)),
						"sex", "0", "UserGroup", level());
			}
			return user(userOr(uid), null);
		});
	}
	static Object getUserThreadMyPostList(P p) {
		User u = users.get(p.id("uid")); if (u == null) throw fail("用户不存在");
		String viewer = p.has("ckzuid") ? p.id("ckzuid") : u.uid;
		boolean post = "Post".equalsIgnoreCase(p.s("tab"));
		List<Object> th = List.of(), re = List.of();
		if (!post) th = map(page(live().filter(t -> t.uid.equals(u.uid)).sorted(byAdd()).collect(Collectors.toList()),
				t -> t.addtime, p.s("addtime"), size(p), true), t -> theme(t, viewer));
		// The old MySelfInfoActivity fills both of its pages from one first call with tab=Thread.
		if (post || !p.has("addtime")) re = map(page(posts.values().stream().filter(x -> x.uid.equals(u.uid) && !themes.get(x.tid).deleted)
				.sorted(Comparator.comparingLong((Post x) -> x.addtime).reversed()).collect(Collectors.toList()),
				x -> x.addtime, p.s("addtime"), size(p), true), x -> m("id", x.tid, "pid", x.pid, "tid", x.tid, "uid", x.uid,
				"unickname", u.nickname, "avatar", u.avatar, "content", x.content, "addtime", x.addtime,
				"replies", x.floor.isEmpty() ? subs(x.pid).size() : 0, "recommend_url", "", "Thread", theme(themes.get(x.tid), viewer)));
		return m("UserInfo", user(u, viewer), "UserData", user(u, viewer), "PalInfo", m(),
				"TopicData", m("list", map(set(topicFollows, u.uid), id -> topic(topics.get(id), viewer))),
				"UserThreadList", th, "MyPostUserThreadList", re);
	}
	static Object getUserThirdPartyList(P p) {
		User u = need(p.id("uid"));
		return m("qq", u.binds.getOrDefault("1", ""), "sina", u.binds.getOrDefault("2", ""), "weixin", u.binds.getOrDefault("3", ""));
	}
	static Object setUserThirdPartyBinding(P p) {
		User u = need(p.id("uid")); String ctype = p.s("ctype"), openid = p.s("openid").trim();
		if (!ctype.matches("[123]")) throw fail("绑定失败，请重试");
		if ("NoBinding".equals(p.s("tab"))) {
			if (u.binds.remove(ctype) == null) throw fail("该账号尚未绑定");
		} else {
			if (openid.isEmpty()) throw fail("绑定失败，请重试");
			User o = bound(ctype, openid);
			if (o != null && o != u) throw fail("该账号已绑定其他用户");
			u.binds.put(ctype, openid);
		}
		return List.of();
	}
	/** 2030: users of the site ranked by praises received and fans gained in the last 24 hours. */
	static Object getDayTopList(P p) {
		long since = wall() - 86400; String site = p.id("siteid"), viewer = p.id("uid");
		Map<String, Long> score = new HashMap<>();
		for (Rel r : praises) if (r.t >= since && themes.containsKey(r.a)) score.merge(themes.get(r.a).uid, 1L, Long::sum);
		for (Rel r : listens) if (r.t >= since) score.merge(r.b, 1L, Long::sum);
		List<User> l = users.values().stream().filter(u -> site.isEmpty() || site.equals(u.siteid))
				.sorted(Comparator.comparingLong((User u) -> -score.getOrDefault(u.uid, 0L)).thenComparing(u -> Integer.parseInt(u.uid)))
				.collect(Collectors.toList());
		List<Object> r = new ArrayList<>();
		int rank = (Math.max(p.i("p", 1), 1) - 1) * size(p);
		for (User u : pageNo(l, p)) {
			Map<String, Object> x = user(u, viewer);
			x.putAll(m("lid", u.uid, "num", score.getOrDefault(u.uid, 0L), "rank", ++rank));
			r.add(x);
		}
		return r;
	}

	// ---------------------------------------------------------------- C, D. sites and circles

	static Object getSite(P p) { return map(sites.values(), Api::site); }
	static Object getGroupList(P p) {
		String uid = p.id("uid");
		List<Object> all = new ArrayList<>();
		all.add(m("id", "0", "title", "热门", "Groups", map(groups.values().stream().filter(g -> g.hot).collect(Collectors.toList()), g -> group(g, uid))));
		for (Cat c : cats) {
			List<Group> l = groups.values().stream().filter(g -> g.pid.equals(c.id)).collect(Collectors.toList());
			if (!l.isEmpty()) all.add(m("id", c.id, "title", c.title, "Groups", map(l, g -> group(g, uid))));
		}
		return m("GroupListen", new ArrayList<>(groupFollows.getOrDefault(uid, Set.of())), "GroupAll", all);
	}
	static Object setGroupFollowUnfollowInsert(P p) {
		User u = need(p.id("uid")); Group g = groups.get(p.id("gid"));
		if (g == null) throw fail("圈子不存在");
		if ("Unfollow".equals(p.s("tab"))) set(groupFollows, u.uid).remove(g.id); else set(groupFollows, u.uid).add(g.id);
		return List.of();
	}
	static Object getGroupThreadList(P p) {
		Group g = groups.get(p.id("gid")); if (g == null) throw fail("圈子不存在");
		String uid = p.id("uid"), tab = p.s("tab"), site = p.id("siteid");
		Stream<Theme> s = live().filter(t -> t.gid.equals(g.id));
		if ("1".equals(p.s("iscity")) && !site.isEmpty()) s = s.filter(t -> t.siteid.equals(site));
		if ("elite".equals(tab)) s = s.filter(t -> !t.ctype.equals("0"));
		boolean all = !"newest".equals(tab) && !"elite".equals(tab);
		List<Theme> l = s.sorted(all ? byLast() : byAdd()).collect(Collectors.toList());
		List<Theme> pg = all ? page(l, t -> t.lasttime, p.s("lasttime"), size(p), true) : page(l, t -> t.addtime, p.s("addtime"), size(p), true);
		return m("Group", group(g, uid), "GroupThreadList", map(pg, t -> theme(t, uid)));
	}
	/** D4: threads of the circles the user follows (tab newest / recommend / elite); tab=allthread is the topic feed (4001). */
	static Object getAppIndex(P p) {
		if ("allthread".equals(p.s("tab"))) return getAllTopicThreadList(p);
		String uid = p.id("uid"), tab = p.s("tab"); Set<String> f = groupFollows.getOrDefault(uid, Set.of());
		Stream<Theme> s = live().filter(t -> f.contains(t.gid));
		if ("recommend".equals(tab)) s = s.filter(t -> t.recommend);
		if ("elite".equals(tab)) s = s.filter(t -> !t.ctype.equals("0"));
		List<Theme> pg = page(s.sorted(byAdd()).collect(Collectors.toList()), t -> t.addtime, p.s("timestamp"), size(p), true);
		return m("SiteidListenGroupList", map(f, id -> group(groups.get(id), uid)), "SiteidNoticeStickList", notices,
				"SiteidListenGroupThreadList", map(pg, t -> theme(t, uid)));
	}

	// ---------------------------------------------------------------- E. threads and replies

	static Object setThreadInsert(P p) {
		User u = need(p.id("uid"));
		String content = p.s("content").trim(), gid = p.id("gid"), tpid = p.id("tpid"), atpid = p.id("atpid"), tab = p.s("tab");
		List<String> imgs = images(p.s("images"));
		if (content.isEmpty() && imgs.isEmpty()) throw fail("内容不能为空");
		if (tab.isEmpty()) tab = !atpid.isEmpty() ? "activity" : !gid.isEmpty() ? "group" : "topic";
		switch (tab) {
		case "group": if (!groups.containsKey(gid)) throw fail("请选择圈子"); break;
		case "topic": if (!topics.containsKey(tpid)) throw fail("请选择话题"); break;
		case "activity":
			Act a = acts.get(atpid);
			if (a == null) throw fail("活动不存在");
			if (a.endTime < wall()) throw fail("活动已结束");
			break;
		default: throw fail("发布失败");
		}
		if (!tpid.isEmpty() && !topics.containsKey(tpid)) throw fail("话题不存在");
		if (!gid.isEmpty() && !groups.containsKey(gid)) throw fail("圈子不存在");
		Theme t = new Theme(); t.id = String.valueOf(nextTid++); t.uid = u.uid; t.type = tab; t.content = content;
		t.siteid = p.id("siteid").isEmpty() ? u.siteid : p.id("siteid");
		if (!gid.isEmpty()) t.gid = gid;
		if (!tpid.isEmpty()) t.tpid = tpid;
		if (tab.equals("activity")) t.atpid = atpid;
		t.atts = toAtts(imgs); t.addtime = t.lasttime = now();
		themes.put(t.id, t);
		return theme(t, u.uid);
	}
	static Map<String, Object> attend(Theme t) {
		Act a = acts.get(t.atpid);
		List<Object> pics = a == null ? List.of() : map(live().filter(x -> x.atpid.equals(a.id) && x.uid.equals(t.uid) && !x.atts.isEmpty())
				.sorted(byAdd()).collect(Collectors.toList()), x -> m("url", x.atts.get(0).url, "picNum", x.atts.size()));
		return m("activityName", a == null ? "" : a.title, "userPicData", pics);
	}
	static Object getThreadContentPostList(P p) {
		Theme t = theme(p.id("tid")); String uid = p.id("uid"); int size = size(p);
		boolean first = !p.has("addtime");
		if (first) t.views++;
		List<Post> floors = posts.values().stream().filter(x -> x.tid.equals(t.id) && x.floor.isEmpty())
				.sorted(Comparator.comparing((Post x) -> x.stick.equals("0")).thenComparingLong(x -> x.addtime)).collect(Collectors.toList());
		List<Rel> prs = praises.stream().filter(r -> r.a.equals(t.id)).collect(Collectors.toList());
		List<Object> postList = List.of(), praiseList = List.of();
		if ("praise".equals(p.s("tab"))) praiseList = map(page(prs, r -> r.t, p.s("addtime"), size, false), Api::praiser);
		else {
			List<Post> pg = page(floors, x -> x.addtime, p.s("addtime"), size, false);
			Post to = posts.get(p.id("pid"));
			if (first && to != null && to.tid.equals(t.id)) {		// locate: the first page reaches the floor of `pid`
				int i = floors.indexOf(to.floor.isEmpty() ? to : posts.get(to.floor));
				if (i >= pg.size()) pg = floors.subList(0, i + 1);
			}
			postList = map(pg, Api::floor);
			if (first) praiseList = map(page(prs, r -> r.t, "", size, false), Api::praiser);
		}
		return m("ThreadContent", theme(t, uid), "PostList", postList, "ThreadPraiseList", praiseList, "UserAttendActivityTopicData", attend(t));
	}
	/** E3: no pid = a new floor; pid of a floor or of a reply in it (+ fpid) = a reply inside that floor. */
	static Object setPostInsert(P p) {
		Theme t = theme(p.id("tid")); User u = need(p.id("uid"));
		String content = p.s("content").trim(); List<String> imgs = images(p.s("images"));
		if (content.isEmpty() && imgs.isEmpty()) throw fail("回复内容不能为空");
		String target = p.any("pid", "fpid");
		Post x = new Post();
		if (!target.isEmpty()) {
			Post to = posts.get(target);
			if (to == null || !to.tid.equals(t.id)) throw fail("回复的楼层不存在");
			x.floor = to.floor.isEmpty() ? to.pid : to.floor;
			String re = p.any("ruid", "reuid", "tuid", "reid");
			x.reid = users.containsKey(re) ? re : to.uid;
		}
		x.pid = String.valueOf(nextPid++); x.tid = t.id; x.uid = u.uid; x.content = content; x.atts = toAtts(imgs);
		x.addtime = t.lasttime = now();
		posts.put(x.pid, x);
		return x.floor.isEmpty() ? floor(x) : sub(x);
	}
	static Object getPostContentPostPostList(P p) {
		Post f = posts.get(p.id("pid"));
		if (f != null && !f.floor.isEmpty()) f = posts.get(f.floor);
		if (f == null || themes.get(f.tid).deleted) throw new Fail("250", "该回复不存在或已被删除");
		return m("PostContent", floor(f), "PostPostList", map(page(subs(f.pid), x -> x.addtime, p.s("addtime"), size(p), false), Api::sub));
	}
	static Object setUserDeleteThread(P p) {
		Theme t = theme(p.id("tid"));
		if (!t.uid.equals(p.id("uid"))) throw fail("只能删除自己发布的帖子");
		t.deleted = true;
		return List.of();
	}
	static Object getThreadPraiseList(P p) {
		Theme t = theme(p.id("tid"));
		// each praiser also as the PraiseItem rows of AllPraiseActivity read it: name, headImg
		return map(page(praises.stream().filter(r -> r.a.equals(t.id)).collect(Collectors.toList()), r -> r.t, p.s("addtime"), size(p), false), r -> {
			Map<String, Object> x = praiser(r);
			x.put("name", x.get("nickname"));
			x.put("headImg", x.get("avatar"));
			return x;
		});
	}

	// ---------------------------------------------------------------- F. topics and activities

	static boolean inSite(String itemSite, String site) { return site.isEmpty() || itemSite.equals("0") || itemSite.equals(site); }
	/** 4001: threads that carry a topic, in the site, newest first. */
	static Object getAllTopicThreadList(P p) {
		String uid = p.id("uid"), site = p.id("siteid");
		List<Theme> pg = page(live().filter(t -> !t.tpid.equals("0") && (site.isEmpty() || t.siteid.equals(site))).sorted(byAdd())
				.collect(Collectors.toList()), t -> t.addtime, p.s("timestamp"), size(p), true);
		return pg.isEmpty() ? List.of() : m("TopicThreadList", map(pg, t -> theme(t, uid)));
	}
	static Object getTopicList(P p) {
		String uid = p.any("tuid", "uid"), site = p.id("siteid");
		Set<String> f = topicFollows.getOrDefault(uid, Set.of());
		List<Topic> l = topics.values().stream().filter(tp -> "my".equals(p.s("tab")) ? f.contains(tp.id) : inSite(tp.siteid, site)).collect(Collectors.toList());
		List<Topic> pg = pageNo(l, p);
		if (pg.isEmpty()) return List.of();
		return m("topicSum", l.size(), "topicList", map(pg, tp -> topic(tp, uid)),
				"topicAttention", map(f.stream().map(topics::get).filter(tp -> inSite(tp.siteid, site)).collect(Collectors.toList()), tp -> topic(tp, uid)));
	}
	static Object getTopicThreadList(P p) {
		Topic tp = topics.get(p.id("tpid")); if (tp == null) throw fail("话题不存在");
		String uid = p.id("uid"), site = p.id("siteid"), tab = p.s("tab");
		Stream<Theme> s = live().filter(t -> t.tpid.equals(tp.id));
		if ("local".equals(tab) && !site.isEmpty()) s = s.filter(t -> t.siteid.equals(site));
		List<Theme> pg = "recommend".equals(tab)
				? page(s.filter(t -> t.recommend).sorted(byLast()).collect(Collectors.toList()), t -> t.lasttime, p.s("timestamp"), size(p), true)
				: page(s.sorted(byAdd()).collect(Collectors.toList()), t -> t.addtime, p.s("timestamp"), size(p), true);
		return m("TopicContent", topic(tp, uid), "TopicThreadList", map(pg, t -> theme(t, uid)));
	}
	static Object setTopicFollow(P p) {
		User u = need(p.id("uid")); Topic tp = topics.get(p.id("tpid"));
		if (tp == null) throw fail("话题不存在");
		if ("NoFollow".equals(p.s("tab"))) set(topicFollows, u.uid).remove(tp.id); else set(topicFollows, u.uid).add(tp.id);
		return List.of();
	}
	/** 4005 (site) and 4006 (gid given: the topics of that circle). */
	static Object getPublishTopicList(P p) {
		String site = p.id("siteid"), gid = p.id("gid");
		return map(topics.values().stream().filter(tp -> inSite(tp.siteid, site) && (gid.isEmpty() || tp.gid.equals(gid))).collect(Collectors.toList()), tp -> topic(tp, ""));
	}
	static long praiseCount(Theme t) { return praises.stream().filter(r -> r.a.equals(t.id)).count(); }
	static long replyCount(Theme t) { return posts.values().stream().filter(x -> x.tid.equals(t.id)).count(); }
	static Object getActivityThreadList(P p) {
		Act a = acts.get(p.id("atpid")); if (a == null) throw fail("活动不存在");
		String uid = p.id("uid"), tab = p.s("tab");
		Comparator<Theme> c = "bestpraise".equals(tab) ? Comparator.comparingLong((Theme t) -> -praiseCount(t)).thenComparing(byAdd())
				: "hot".equals(tab) ? Comparator.comparingLong((Theme t) -> -replyCount(t)).thenComparing(byAdd()) : byAdd();
		List<Theme> pg = page(live().filter(t -> t.atpid.equals(a.id)).sorted(c).collect(Collectors.toList()), t -> t.addtime, p.s("timestamp"), size(p), true);
		return m("ActivityTopicData", act(a), "ActivityTopicThreadList", map(pg, t -> theme(t, uid)));
	}

	// ---------------------------------------------------------------- G. praise, favourites, follows, blacklist

	static Object setThreadPraiseInsert(P p) {
		Theme t = theme(p.id("tid")); User u = need(p.id("uid"));
		if ("NoPraise".equals(p.s("tab"))) {
			if (!praises.removeIf(r -> r.a.equals(t.id) && r.b.equals(u.uid))) throw fail("您还没有赞过");
			return List.of();
		}
		if (praised(t.id, u.uid)) throw fail("您已经赞过了");
		Rel r = new Rel(t.id, u.uid, now()); praises.add(r);
		return praiser(r);
	}
	static Object setUserFavInsert(P p) {
		User u = need(p.id("uid")); String id = p.id("tid"), ctype = p.has("ctype") ? p.s("ctype") : "1";
		if (id.isEmpty()) throw fail("操作失败");
		favs.removeIf(f -> f.uid.equals(u.uid) && f.ctype.equals(ctype) && f.id.equals(id));
		if ("NoFav".equals(p.s("tab"))) return List.of();
		if (ctype.equals("1")) theme(id);
		if (ctype.equals("3") && !coupons.containsKey(id)) throw fail("优惠券不存在");
		Fav f = new Fav(); f.uid = u.uid; f.ctype = ctype; f.id = id; f.t = now(); favs.add(f);
		return List.of();
	}
	static Object getMyCollectList(P p) {
		String uid = p.id("uid"); boolean coupon = "Coupon".equalsIgnoreCase(p.s("tab"));
		List<Fav> l = favs.stream().filter(f -> f.uid.equals(uid) && f.ctype.equals(coupon ? "3" : "1")
				&& (coupon ? coupons.containsKey(f.id) : themes.containsKey(f.id) && !themes.get(f.id).deleted))
				.sorted(Comparator.comparingLong((Fav f) -> f.t).reversed()).collect(Collectors.toList());
		return map(page(l, f -> f.t, p.s("timestamp"), size(p), true), f -> {
			Map<String, Object> r = coupon ? coupon(coupons.get(f.id)) : theme(themes.get(f.id), uid);
			r.put("timestamp", String.valueOf(f.t));
			return r;
		});
	}
	static Object setUserListenInsert(P p) {
		User u = need(p.id("uid")); String lid = p.id("lid");
		if (lid.equals(u.uid)) throw fail("不能关注自己");
		if (!users.containsKey(lid)) throw fail("用户不存在");
		if ("NoListen".equals(p.s("tab"))) listens.removeIf(r -> r.a.equals(u.uid) && r.b.equals(lid));
		else if (!follows(u.uid, lid)) listens.add(new Rel(u.uid, lid, now()));
		return List.of();
	}
	static Object getMyFollowMyList(P p) {
		String viewer = p.id("uid"), who = p.has("tUid") ? p.id("tUid") : viewer; boolean mine = !"FollowMy".equals(p.s("tab"));
		List<Rel> l = listens.stream().filter(r -> (mine ? r.a : r.b).equals(who)).sorted(Comparator.comparingLong((Rel r) -> r.t).reversed()).collect(Collectors.toList());
		return map(page(l, r -> r.t, p.s("addtime"), size(p), true), r -> {
			Map<String, Object> x = user(userOr(mine ? r.b : r.a), viewer);
			x.put("addtime", String.valueOf(r.t));
			return x;
		});
	}
	static Object setUserBlacklistAdd(P p) {
		User u = need(p.id("uid")); if (!users.containsKey(p.id("bid"))) throw fail("用户不存在");
		set(blacklist, u.uid).add(p.id("bid")); return List.of();
	}
	static Object setUserBlacklistRemove(P p) { set(blacklist, need(p.id("uid")).uid).remove(p.id("bid")); return List.of(); }
	static Object getUserIsMyBlacklist(P p) { return blacklist.getOrDefault(p.id("uid"), Set.of()).contains(p.id("bid")); }

	// ---------------------------------------------------------------- H. chat, recommendations

	static void chatDay(User u) {
		String day = java.time.LocalDate.now().toString();
		if (!day.equals(u.chatDay)) { u.chatDay = day; u.chartUids.clear(); }
	}
	/** 5001: level 2 may chat (level_chart 1); up to 20 new partners a day; those who wrote to me may always be answered. */
	static Object getChatLimit(P p) {
		User u = need(p.id("uid")); chatDay(u);
		return m("islock", b(u.locked), "locktime", "0", "groupid", "2", "level_chart", "1", "chart_limit", "20",
				"chart_uids", new ArrayList<>(u.chartUids), "object_uids", new ArrayList<>(u.objectUids));
	}
	static Object setChatMsgReport(P p) {
		User from = need(p.id("fromUserId")); User to = users.get(p.id("toUserId"));
		if (to == null) throw fail("用户不存在");
		chatDay(from); from.chartUids.add(to.uid); to.objectUids.add(from.uid);
		chats.add(Map.of("from", from.uid, "to", to.uid, "objectName", p.s("objectName"), "content", p.s("content"), "time", String.valueOf(now())));
		return List.of();
	}
	/** H4 (and 2036 with fid = category): editorial groups, newest first, cursor timestamp. */
	static Object getTodayRecommendList(P p) {
		String site = p.id("siteid"), fid = p.id("fid");
		List<Object> r = new ArrayList<>();
		for (RecGroup g : page(recs.stream().filter(g -> inSite(g.siteid, site)).sorted(Comparator.comparingLong((RecGroup g) -> g.timestamp).reversed())
				.collect(Collectors.toList()), g -> g.timestamp, p.s("timestamp"), size(p), true)) {
			List<Map<String, Object>> l = g.lists.stream().filter(x -> fid.isEmpty() || fid.equals(x.get("pid"))).collect(Collectors.toList());
			if (!l.isEmpty()) r.add(m("id", g.id, "timestamp", g.timestamp, "lists", l));
		}
		return r;
	}

	// ---------------------------------------------------------------- I. addresses

	static Map<String, Object> addr(Addr a) { return m("id", a.id, "cname", a.cname, "tel", a.tel, "citynum", a.citynum, "citystr", a.citystr, "address", a.address, "isdefault", a.isdefault); }
	static Addr myAddr(P p) {
		return addrs.stream().filter(a -> a.id.equals(p.id("id")) && a.uid.equals(p.id("uid"))).findFirst().orElseThrow(() -> fail("地址不存在"));
	}
	static void fill(Addr a, P p) {
		for (String k : new String[] {"cname", "tel", "address"}) if (p.s(k).trim().isEmpty()) throw fail("请填写完整的收货信息");
		a.cname = p.s("cname").trim(); a.tel = p.s("tel").trim(); a.citynum = p.s("citynum"); a.citystr = p.s("citystr"); a.address = p.s("address").trim();
	}
	static Object getUserRecieverAddressList(P p) { return map(addrs.stream().filter(a -> a.uid.equals(p.id("uid"))).collect(Collectors.toList()), Api::addr); }
	static Object setUserRecieverAddressInsert(P p) {
		User u = need(p.id("uid")); Addr a = new Addr(); fill(a, p);
		a.id = String.valueOf(nextAddr++); a.uid = u.uid;
		a.isdefault = addrs.stream().anyMatch(x -> x.uid.equals(u.uid) && x.isdefault.equals("1")) ? "0" : "1";
		addrs.add(a); return List.of();
	}
	static Object setUserRecieverAddressUpdate(P p) { fill(myAddr(p), p); return List.of(); }
	static Object setUserRecieverAddressDelete(P p) { addrs.remove(myAddr(p)); return List.of(); }
	static Object setUserRecieverAddressIsDefault(P p) {
		Addr a = myAddr(p);
		if ("1".equals(p.s("isdefault"))) for (Addr x : addrs) if (x.uid.equals(a.uid)) x.isdefault = "0";
		a.isdefault = "1".equals(p.s("isdefault")) ? "1" : "0";
		return List.of();
	}

	// ---------------------------------------------------------------- J. coupons and payment

	/** J1 / J2: claim `num` of coupon `id`; the claim shows in the favourites' Coupon tab. */
	static Object getCoupon(P p) {
		User u = need(p.id("uid")); Coupon c = coupons.get(p.id("id"));
		if (c == null) throw fail("领取失败，优惠券不存在");
		int n = Math.max(p.i("num", 1), 1);
		if (c.stock < n) throw fail("优惠券已领完");
		c.stock -= n;
		if (!faved(u.uid, "3", c.id)) { Fav f = new Fav(); f.uid = u.uid; f.ctype = "3"; f.id = c.id; f.t = now(); favs.add(f); }
		return List.of();
	}
	static final List<Map<String, String>> orders = new ArrayList<>();
	/** J3: records the order of a purchase made on a web page and answers what the pay SDK needs to pay it: Alipay's
	 *  order text and signature for cashierCode "3:1:null", else a WeChat Pay request. The paying is the SDK's. */
	static Object paySuccess(P p) {
		if (!p.has("orderID")) throw fail("订单不存在");
		orders.add(new TreeMap<>(p.m));
		if ("3:1:null".equals(p.s("cashierCode"))) {
			String para = "partner=\"" + Server.AK + "\"&out_trade_no=\"" + p.s("orderID") + "\"&subject=\"" + p.s("ordsubject")
					+ "\"&body=\"" + p.s("ordsjname") + "\"&quantity=\"" + p.s("num") + "\"";
			return m("para", para, "sign", Server.b64(Server.hmac(para)), "sign_type", "RSA");
		}
		String prepay = "wx" + hex(28), nonce = hex(32), ts = String.valueOf(wall());
		return m("appid", "YOUR_WECHAT_APP_ID", "noncestr", nonce, "package", "Sign=WXPay", "partnerid", Server.AK, "prepayid", prepay,
				"sign", Server.b64(Server.hmac(prepay + nonce + ts)), "timestamp", ts);
	}

	// ---------------------------------------------------------------- K, L, M, N

	/**
	 * A token for one key, as Server.upToken but scoped to that key ("bucket:key", as qiniu does): the tokens of
	 * one request differ, and the publish screens tell their pictures apart by token.
	 */
	static String keyToken(String key) {
		String policy = Server.b64(("{\"scope\":\"" + Server.BUCKET + ":" + key.replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\",\"deadline\":" + (wall() + 3600) + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return Server.AK + ":" + Server.b64(Server.hmac(policy)) + ":" + policy;
	}
	static Object getQiniuUpToken(P p) {
		List<Object> r = new ArrayList<>();
		for (String k : p.s("filekey").split(",")) if (!k.trim().isEmpty()) r.add(keyToken(k.trim()));
		if (r.isEmpty()) throw fail("图片上传失败，请重试！");
		return r;
	}
	static final String DOWN = "down/sylenex-" + VERSION + ".apk";	// the newest version's download (a file of Server.files)
	static Object getVersionCheck(P p) { return m("title", VERSION, "content", "版本 " + VERSION, "url", "http://m.lifeservice.example/" + DOWN); }
	/** 2005: the start image of the request's city, shown from starttime to endtime; tapping it (ctype 0) opens url. */
	static Object getAppStartImg(P p) {
		Site s = sites.get(p.id("siteid"));
		return m("getAppStartImg", s == null ? List.of() : List.of(m("starttime", s.startTime, "endtime", s.endTime, "androidimg", s.startImg,
				"ctype", "0", "url", WEB + "/start/" + s.pinyin)), "getAppDaysCodeNum", "10");
	}
	static Object getDiscoveryTools(P p) { return tools; }
	static Object setFeedbackInsert(P p) {
		if (p.s("content").trim().isEmpty()) throw new Fail("200", "请填写反馈内容");
		feedback.add(new TreeMap<>(p.m)); return List.of();
	}
	static Object setJubaoInsert(P p) {
		if (p.any("tid", "pid", "suid").isEmpty()) throw fail("举报失败，请重试！");
		reports.add(new TreeMap<>(p.m)); return List.of();
	}

	// ---------------------------------------------------------------- routes

	/** Path (after /port.php/, without .html) -> action. The id of each request is in the comment. */
	static final Map<String, Function<P, Object>> ROUTES = new HashMap<>();
	static {
		Map<String, Function<P, Object>> r = ROUTES;
		r.put("Login/getTestGetCode", Api::getTestGetCode);							// 1001
		r.put("Login/getRegister", Api::getRegister);								// 1002
		r.put("Login/getDsfLogin", Api::getDsfLogin);								// 1003
		r.put("Login/getLogin", Api::getLogin);										// 1004
		r.put("MemberCenter/getSite", Api::getSite);								// 2001
		r.put("MemberCenter/setJubaoInsert", Api::setJubaoInsert);					// 2003
		r.put("MemberCenter/setFeedbackInsert", Api::setFeedbackInsert);			// 2004
		r.put("MemberCenter/getAppStartImg", Api::getAppStartImg);					// 2005
		r.put("MemberCenter/getQiniuUpToken", Api::getQiniuUpToken);				// 2006
		r.put("MemberCenter/getMyIndexInfo", Api::getMyIndexInfo);					// 2008
		r.put("MemberCenter/getUserThirdPartyList", Api::getUserThirdPartyList);	// 2009
		r.put("MemberCenter/getUserBaseInfo", Api::getUserBaseInfo);				// 2010 (an object; getUserInfo is an array)
		r.put("MemberCenter/setUserInfoUpdate", Api::setUserInfoUpdate);			// 2011
		r.put("MemberCenter/setUserListenInsert", Api::setUserListenInsert);		// 2013
		r.put("MemberCenter/setThreadPraiseInsert", Api::setThreadPraiseInsert);	// 2014
		r.put("MemberCenter/setUserFavInsert", Api::setUserFavInsert);				// 2015
		r.put("MemberCenter/setGroupFollowUnfollowInsert", Api::setGroupFollowUnfollowInsert); // 2017
		r.put("MemberCenter/getUserThreadMyPostList", Api::getUserThreadMyPostList);	// 2018
		r.put("MemberCenter/getMyFollowMyList", Api::getMyFollowMyList);			// 2019
		r.put("MemberCenter/getUserLoginInfo", Api::getUserLoginInfo);				// 2020
		r.put("MemberCenter/getUserState", Api::getUserState);						// 2021
		r.put("MemberCenter/getUserInfo", Api::getUserInfo);						// 2022
		r.put("MemberCenter/setUserThirdPartyBinding", Api::setUserThirdPartyBinding);	// 2024
		r.put("MemberCenter/setUserMobilePhoneUpdate", Api::setUserMobilePhoneUpdate);	// 2025
		r.put("MemberCenter/getVersionCheck", Api::getVersionCheck);				// 2026
		r.put("MemberCenter/setUserBlacklistAdd", Api::setUserBlacklistAdd);		// 2027
		r.put("MemberCenter/setUserBlacklistRemove", Api::setUserBlacklistRemove);	// 2028
		r.put("MemberCenter/getUserIsMyBlacklist", Api::getUserIsMyBlacklist);		// 2029
		r.put("MemberCenter/getDayTopList", Api::getDayTopList);					// 2030
		r.put("MemberCenter/getTodayRecommendList", Api::getTodayRecommendList);	// 2036 and H4
		r.put("Group/getGroupList", Api::getGroupList);								// 3002
		r.put("Group/getGroupThreadList", Api::getGroupThreadList);					// 3003
		r.put("Group/getThreadContentPostList", Api::getThreadContentPostList);		// 3004
		r.put("Group/setPostInsert", Api::setPostInsert);							// 3005
		r.put("Group/getPostContentPostPostList", Api::getPostContentPostPostList);	// 3006
		r.put("Group/setThreadInsert", Api::setThreadInsert);						// 3007
		r.put("Group/setUserDeleteThread", Api::setUserDeleteThread);				// 3008
		r.put("Group/getThreadPraiseList", Api::getThreadPraiseList);				// 3009
		r.put("Topic/getAllTopicThreadList", Api::getAllTopicThreadList);			// 4001
		r.put("Topic/getTopicList", Api::getTopicList);								// 4002
		r.put("Topic/getTopicThreadList", Api::getTopicThreadList);					// 4003
		r.put("Topic/setTopicFollow", Api::setTopicFollow);							// 4004
		r.put("Topic/getPublishTopicList", Api::getPublishTopicList);				// 4005
		r.put("Topic/getGroupTopicList", Api::getPublishTopicList);					// 4006
		r.put("MemberCenter/getChatLimit", Api::getChatLimit);						// 5001
		r.put("MemberCenter/setChatMsgReport", Api::setChatMsgReport);				// 6001
		r.put("Topic/getActivityThreadList", Api::getActivityThreadList);			// 8002
		r.put("Group/getAppIndex", Api::getAppIndex);
		r.put("MemberCenter/getMyCollectList", Api::getMyCollectList);
		r.put("MemberCenter/getDiscoveryTools", Api::getDiscoveryTools);
		r.put("MemberCenter/getUserRecieverAddressList", Api::getUserRecieverAddressList);
		r.put("MemberCenter/setUserRecieverAddressInsert", Api::setUserRecieverAddressInsert);
		r.put("MemberCenter/setUserRecieverAddressUpdate", Api::setUserRecieverAddressUpdate);
		r.put("MemberCenter/setUserRecieverAddressDelete", Api::setUserRecieverAddressDelete);
		r.put("MemberCenter/setUserRecieverAddressIsDefault", Api::setUserRecieverAddressIsDefault);
		r.put("/index.php/V10/MyCenter/getCoupon", Api::getCoupon);
		r.put("/query/coupon", Api::getCoupon);
		r.put("/pay/success", Api::paySuccess);
	}

	// ---------------------------------------------------------------- seed data

	static void seed() {
		long t0 = wall() - 3 * 86400;
		String[][] s = {{"1", "北京", "beijing", "116.40,39.90"}, {"2", "上海", "shanghai", "121.47,31.23"}, {"3", "广州", "guangzhou", "113.26,23.13"}};
		for (String[] x : s) {
			Site e = new Site(); e.id = x[0]; e.title = x[1]; e.pinyin = x[2]; e.point = x[3]; sites.put(e.id, e);
			e.startImg = Server.png("seed/start_" + e.pinyin + ".png", 320, 480, 0xE74C3C + 0x2000 * Integer.parseInt(e.id));
			e.startTime = t0; e.endTime = wall() + 365 * 86400;
		}
		Server.files.put(DOWN, ("sylenex " + VERSION + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		Server.png("seed/v1.png", 31, 29, 0xF5A623); Server.png("seed/bg.png", 320, 160, 0x4A90E2);
		String[][] c = {{"1", "生活"}, {"2", "兴趣"}};
		for (String[] x : c) { Cat e = new Cat(); e.id = x[0]; e.title = x[1]; cats.add(e); }
		String[][] g = {{"1", "1", "美食", "分享身边的美味", "1", "E94E3C"}, {"2", "1", "旅游", "说走就走的旅行", "0", "50B848"},
				{"3", "2", "摄影", "用镜头记录城市", "1", "3D7DCA"}, {"4", "2", "宠物", "萌宠集中营", "0", "F39C12"}};
		for (String[] x : g) {
			Group e = new Group(); e.id = x[0]; e.pid = x[1]; e.title = x[2]; e.desc = x[3]; e.hot = x[4].equals("1");
			e.icon = Server.png("seed/group" + e.id + ".png", 96, 96, Integer.parseInt(x[5], 16)); groups.put(e.id, e);
		}
		String[][] tp = {{"1", "晒晒早餐", "你今天早上吃了什么？", "0", "1"}, {"2", "周末去哪儿", "分享周末好去处", "0", "0"}, {"3", "北京胡同", "老北京的胡同故事", "1", "0"}};
		for (String[] x : tp) {
			Topic e = new Topic(); e.id = x[0]; e.title = x[1]; e.content = x[2]; e.siteid = x[3]; e.gid = x[4]; e.addtime = t0;
			e.images = Server.png("seed/topic" + e.id + ".png", 160, 160, 0x8E44AD + 0x1000 * Integer.parseInt(e.id)); topics.put(e.id, e);
		}
		Act a = new Act(); a.id = "1"; a.title = "最美街拍"; a.brief = "拍下你眼中最美的街景"; a.award = "点赞最多的前三名获得精美礼品";
		a.width = "320"; a.height = "160"; a.images = Server.png("seed/activity1.png", 320, 160, 0xE67E22); a.endTime = wall() + 30 * 86400; acts.put(a.id, a);
		User ed = newUser(""); ed.nickname = "小编"; ed.sex = "2"; ed.siteid = "1"; ed.regtime = t0; ed.avatar = Server.png("seed/avatar1000.png", 100, 100, 0x1ABC9C);
		// type, gid, tpid, atpid, content, ctype, and for the web threads (isweb 1) their title
		String[][] th = {{"group", "1", "0", "0", "欢迎来到美食圈，晒出你的拿手菜！", "1"}, {"topic", "0", "2", "0", "周末去郊外爬山，空气真好。", "0"},
				{"activity", "0", "0", "1", "街角的咖啡店，阳光正好。", "0"},
				{"group", "1", "0", "0", "本周六中心广场美食节，上百种地方小吃等你来尝。", "0", "美食节本周六开幕"},
				{"topic", "0", "1", "0", "整理了城里最受欢迎的十家早餐店，附地址和营业时间。", "0", "早餐地图：十家人气早餐店"}};
		int i = 0;
		for (String[] x : th) {
			Theme e = new Theme(); e.id = String.valueOf(nextTid++); e.uid = ed.uid; e.siteid = "1"; e.type = x[0]; e.gid = x[1]; e.tpid = x[2]; e.atpid = x[3];
			e.content = x[4]; e.ctype = x[5]; e.recommend = true; e.addtime = e.lasttime = t0 + 3600 * ++i;
			if (x.length > 6) { e.title = x[6]; e.isweb = "1"; }
			e.atts = toAtts(List.of(Server.png("seed/photo" + e.id + ".png", 320, 240, 0x95A5A6 + 0x100000 * i))); themes.put(e.id, e);
		}
		notices.add(m("id", "101", "isweb", "0", "title", "欢迎使用", "content", "发帖、回复、关注圈子，结识同城好友", "tags", "公告", "stcolor", "#ff6600"));
		RecGroup rg = new RecGroup(); rg.id = "1"; rg.siteid = "0"; rg.timestamp = t0 + 4 * 3600;
		for (Theme e : themes.values()) if (e.isweb.equals("0")) rg.lists.add(m("id", e.id, "ctype", "1", "img", e.atts.get(0).url, "linkid", e.id, "orderby", e.id,
				"pid", e.gid.equals("0") ? "2" : "1", "siteid", e.siteid, "title", e.content, "tid", e.id, "type", "1"));
		recs.add(rg);
		Coupon cp = new Coupon(); cp.id = "1"; cp.title = "美食代金券"; cp.nowPrice = "9.9"; cp.oldPrice = "20"; cp.stock = 100;
		cp.img = Server.png("seed/coupon1.png", 160, 120, 0xC0392B); coupons.put(cp.id, cp);
		tools.add(m("cateid", "1", "catename", "生活服务", "sorton", "1", "Tools", List.of(
				m("id", "1", "title", "每日签到", "icon", Server.png("seed/tool1.png", 64, 64, 0x27AE60), "url", "http://appsign.citylife.example/sign"),
				m("id", "2", "title", "优惠券", "icon", Server.png("seed/tool2.png", 64, 64, 0xD35400), "url", WEB + "/coupon/1?from=app"))));
	}

	// ---------------------------------------------------------------- web pages (server.md 7.1)

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
				+ "<script>function get_shf_share(){if(window.androidjs)androidjs.getShareContent(JSON.stringify({url:location.href,title:document.title,image:'',content:''}));}</script>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}
	/** The page at `path`, or null. */
	static String page(String path, P q) {
		switch (path) {
		case "/": return html("同城生活", "<p>欢迎访问</p>");
		case "/about/aboutus": return html("关于我们", "<p>同城生活社区，发现身边的人和事。</p>");
		case "/privilege": return html("会员特权", "<p>V2 及以上会员可以发起私聊。</p>");
		case "/about/center": return html("服务中心", "<p>意见反馈请在“设置 - 意见反馈”中提交。</p>");
		case "/about/joinus": return html("加入我们", "<p>欢迎加入我们。</p>");
		case "/sign": return html("每日签到", "<p>今日已签到</p>");
		}
		String[] x = path.substring(1).split("/");
		if (x.length == 2 && x[0].equals("start")) {	// the page of a city's start image
			Site s = sites.values().stream().filter(e -> e.pinyin.equals(x[1])).findFirst().orElse(null);
			return s == null ? null : html("同城生活 · " + s.title, "<p>发现" + esc(s.title) + "身边的人和事。</p><img src=\"" + esc(s.startImg) + "\">");
		}
		if (x.length == 2 && x[1].equals("jiaoyou")) {
			Site s = sites.values().stream().filter(e -> e.pinyin.equals(x[0])).findFirst().orElse(null);
			if (s == null) return null;
			StringBuilder b = new StringBuilder("<ul>");
			users.values().stream().filter(u -> u.siteid.equals(s.id) && (!q.has("sex") || u.sex.equals(q.s("sex"))))
					.sorted(Comparator.comparingLong((User u) -> -u.lastlogin)).forEach(u -> b.append("<li>").append(esc(u.nickname)).append("</li>"));
			return html("交友 · " + s.title, b.append("</ul>").toString());
		}
		if (x.length == 2 && x[0].equals("thread") && themes.containsKey(x[1]) && !themes.get(x[1]).deleted) {
			Theme t = themes.get(x[1]); StringBuilder b = new StringBuilder("<p>" + esc(t.content) + "</p>");
			for (Att a : t.atts) b.append("<img src=\"").append(esc(a.url)).append("\">");
			return html(userOr(t.uid).nickname + "的帖子", b.toString());
		}
		if (x.length >= 2 && x[0].equals("activity") && acts.containsKey(x[1])) {
			Act a = acts.get(x[1]);
			return html(a.title, "<p>" + esc(a.brief) + "</p><p>" + esc(a.award) + "</p><img src=\"" + esc(a.images) + "\">");
		}
		if (x.length == 2 && x[0].equals("coupon") && coupons.containsKey(x[1])) {
			Coupon c = coupons.get(x[1]);
			return html(c.title, "<p>现价 " + c.nowPrice + " 元，原价 " + c.oldPrice + " 元，剩余 " + c.stock + " 张</p><img src=\"" + esc(c.img) + "\">");
		}
		return null;
	}
}
