// Stand-in for the app's server (the JSON endpoint JsonRequest posts to, by default
// http://api.novelreader.example/app.php), which cannot be had. It answers POST /app.php for every
// action the app sends and serves by GET the covers, avatars and update package its replies point
// to. Books, categories, ranks, the update and pinned forum threads with their author come from a data
// file (stubs/server/data.json); users,
// tokens, shelves, reviews, votes, threads, replies and error reports are state the requests build,
// kept in memory. Start: java server.AppServer [port] [data file]; the app's pref_local key
// "api_url" then points it here, e.g. http://127.0.0.1:8080/app.php.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class AppServer {

	/** The data file's shape. */
	static class Data {
		int pagesize = 20;
		Update update;
		List<Category> categories = new ArrayList<>();
		List<Rank> ranks = new ArrayList<>();
		List<String> recommended = new ArrayList<>();
		List<Book> books = new ArrayList<>();
		List<User> users = new ArrayList<>(); // the forum's own accounts, e.g. the author of pinned threads
		List<Topic> threads = new ArrayList<>();
	}

	static class Update {
		String vid, description, file; // file: the package served as /apk/<vid>.apk
	}

	static class Category {
		String id, title, description;
	}

	static class Rank {
		String id, title, rule; // rule: views, praise, new or finished
	}

	static class Book {
		String bookid, title, author, description, category, finishflag, color;
		long totalviews;
		List<Chapter> chapters = new ArrayList<>();
		transient int praises, eggs, mores;

		long lastupdate() {
			return chapters.stream().mapToLong(c -> c.time).max().orElse(0);
		}

		int words() {
			return chapters.stream().mapToInt(c -> c.text.length()).sum();
		}

		int indexOf(String chapterid) {
			for (int i = 0; i < chapters.size(); i++) {
				if (chapters.get(i).chapterid.equals(chapterid)) {
					return i;
				}
			}
			return -1;
		}
	}

	static class Chapter {
		String chapterid, title, text;
		long time;
	}

	static class User {
		String uid, username, password, nickname, gender, signature = "";
		byte[] avatar;
		int avatarVersion, experience, contributions;
	}

	static class Review {
		String id, bookid, uid, text;
		long time;
	}

	static class Topic {
		String id, uid, title, text;
		long created, updated;
		int clicks;
		boolean top; // pinned
		List<Reply> replies = new ArrayList<>();
	}

	static class Reply {
		String uid, text;
		long created;
		int floor;
	}

	private final Data data;
	private final Map<String, Book> books = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>(); // uid -> user
	private final Map<String, Set<String>> shelves = new HashMap<>(); // uid -> bookids
	private final List<Review> reviews = new ArrayList<>();
	private final List<Topic> threads = new ArrayList<>();
	private final List<JsonObject> errorReports = new ArrayList<>();
	private final HttpServer http;
	private int nextUid = 10001, nextId = 1;

	public AppServer(String host, int port, File dataFile) throws IOException {
		try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(in, Data.class);
		}
		for (Book b : data.books) {
			books.put(b.bookid, b);
		}
		data.users.forEach(u -> users.put(u.uid, u));
		threads.addAll(data.threads);
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", this::handle); // one dispatcher thread: requests run one at a time
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
		AppServer server = new AppServer("127.0.0.1", port, file);
		System.out.println("Serving http://127.0.0.1:" + server.getPort() + "/app.php");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			if ("POST".equals(ex.getRequestMethod()) && "/app.php".equals(path)) {
				Obj reply;
				try {
					String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
					reply = answer(new JsonParser().parse(body).getAsJsonObject(), base);
				} catch (RuntimeException e) { // not JSON, or a field of the wrong shape
					reply = fail("-1", "请求无效");
				}
				send(ex, 200, "application/json; charset=utf-8", reply.o.toString().getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path);
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/");
		byte[] bytes = null;
		if (p.length == 4 && "img".equals(p[1]) && "cover".equals(p[2]) && books.containsKey(strip(p[3]))) {
			bytes = png(Color.decode(books.get(strip(p[3])).color));
		} else if (p.length == 4 && "img".equals(p[1]) && "avatar".equals(p[2]) && users.containsKey(strip(p[3]))) {
			User u = users.get(strip(p[3]));
			bytes = u.avatar != null ? u.avatar : png(Color.GRAY);
		} else if (p.length == 3 && "apk".equals(p[1]) && data.update != null
				&& (data.update.vid + ".apk").equals(p[2]) && new File(data.update.file).isFile()) {
			send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(data.update.file).toPath()));
			return;
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
		send(ex, 200, jpeg ? "image/jpeg" : "image/png", bytes);
	}

	private static String strip(String name) {
		int dot = name.indexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** A plain 120x160 image of one colour. */
	private static byte[] png(Color color) throws IOException {
		BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 160; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	// ---- the protocol ----

	private Obj answer(JsonObject req, String base) {
		String token = str(req, "token");
		String action = str(req, "action");
		switch (action) {
		case "installedinfo":
			return ok().put("token", newToken());
		case "regkuaiting":
			return register(req, token);
		case "loginkuaiting":
			return login(req, token, base);
		case "modifyuserinfo":
			return modifyUser(req);
		case "clientupdate": {
			if (data.update == null) {
				return ok().put("vid", str(req, "vid")).put("downloadurl", "").put("description", "");
			}
			String url = new File(data.update.file).isFile() ? base + "/apk/" + data.update.vid + ".apk" : "";
			return ok().put("vid", data.update.vid).put("downloadurl", url)
					.put("description", data.update.description);
		}
		case "categorylist": {
			JsonArray list = new JsonArray();
			for (Category c : data.categories) {
				list.add(new Obj().put("id", c.id).put("title", c.title).put("description", c.description).o);
			}
			return ok().put("categorylistinfo", list);
		}
		case "categorybooklist": {
			String sortid = str(req, "sortid");
			List<Book> list = filter(b -> str(req, "id").equals(b.category)
					&& (!"2".equals(sortid) || "1".equals(b.finishflag)));
			if ("1".equals(sortid)) {
				list.sort(Comparator.comparingLong((Book b) -> b.totalviews).reversed());
			} else if ("3".equals(sortid)) {
				list.sort(Comparator.comparingLong(Book::lastupdate).reversed());
			}
			return page(req, "categorybooklistinfo", books(list, base));
		}
		case "hotbooklist": {
			List<Book> list = filter(b -> true);
			list.sort(Comparator.comparingLong((Book b) -> b.totalviews).reversed());
			return page(req, "hotbooklistinfo", books(list, base));
		}
		case "recommendedbooklist":
			return page(req, "recommendedbooklistinfo", books(data.recommended.stream().filter(books::containsKey)
					.map(books::get).collect(Collectors.toList()), base));
		case "srclist": {
			JsonArray list = new JsonArray();
			for (Rank r : data.ranks) {
				list.add(new Obj().put("id", r.id).put("title", r.title).o);
			}
			return ok().put("srclistinfo", list);
		}
		case "srcbooklist":
			return rankBooks(req, base);
		case "searchbooklist": {
			String key = str(req, "keyword").trim();
			String type = str(req, "searchtype");
			List<Book> list = filter(b -> !key.isEmpty() && ("1".equals(type) ? b.author.contains(key)
					: "2".equals(type) ? b.title.contains(key) : b.title.contains(key) || b.author.contains(key)));
			return page(req, "searchbooklistinfo", books(list, base));
		}
		default:
			return answerBook(action, req, base);
		}
	}

	private Obj answerBook(String action, JsonObject req, String base) {
		switch (action) {
		case "updatebooks": {
			JsonArray list = new JsonArray();
			for (JsonElement e : arr(req, "booksinfo")) {
				JsonObject info = e.getAsJsonObject();
				Book b = books.get(str(info, "bookid"));
				if (b != null && !b.chapters.isEmpty()) {
					int after = b.chapters.size() - 1 - b.indexOf(str(info, "chapterid")); // all if unknown
					list.add(new Obj().put("bookid", b.bookid)
							.put("chapterid", b.chapters.get(b.chapters.size() - 1).chapterid)
							.put("count", String.valueOf(after))
							.put("lastupdate", String.valueOf(b.lastupdate())).o);
				}
			}
			return ok().put("booksupdateinfo", list);
		}
		case "bookshelflist":
		case "updatebookshelflist": {
			User u = users.get(str(req, "uid"));
			if (u == null) {
				return fail("-1", "请先登录");
			}
			Set<String> shelf = shelves.computeIfAbsent(u.uid, k -> new LinkedHashSet<>());
			if ("bookshelflist".equals(action)) {
				return ok().put("bookshelflistinfo", books(shelf.stream().map(books::get).collect(Collectors.toList()), base));
			}
			arr(req, "add").forEach(e -> {
				if (books.containsKey(e.getAsString())) {
					shelf.add(e.getAsString());
				}
			});
			arr(req, "del").forEach(e -> shelf.remove(e.getAsString()));
			return ok();
		}
		case "adddiscusscontent":
		case "adddiscusscomment":
		case "generaldiscusslist":
		case "discusscontent":
		case "discusscomentslist":
			return answerForum(action, req, base);
		case "reportbookerror":
			req.addProperty("time", now());
			errorReports.add(req);
			return ok();
		}
		if (!Arrays.asList("bookdetail", "bookreviewlist", "addbookreview", "addbookpraise", "addbookegg", "bookmore",
				"bookcataloglist", "updatecatalog", "downloadchapter", "downloadmultichapter").contains(action)) {
			return fail("-1", "未知的请求: " + action);
		}
		Book b = books.get(str(req, "bookid"));
		if (b == null) {
			return fail("-1", "没有这本书");
		}
		switch (action) {
		case "bookdetail": {
			b.totalviews++;
			Obj r = ok();
			storeBook(b, base).entrySet().forEach(e -> r.put(e.getKey(), e.getValue()));
			r.put("praisescount", String.valueOf(b.praises)).put("eggscount", String.valueOf(b.eggs))
					.put("morecount", String.valueOf(b.mores));
			if (!b.chapters.isEmpty()) {
				Chapter last = b.chapters.get(b.chapters.size() - 1);
				r.put("lastupdateinfo", new Obj().put("chapterid", last.chapterid)
						.put("chaptertitle", last.title).put("updatetime", String.valueOf(last.time)).o);
			}
			return r.put("relatedbookinfo", books(filter(o -> o != b && o.category.equals(b.category)), base));
		}
		case "bookreviewlist": {
			List<JsonElement> list = new ArrayList<>();
			for (int i = reviews.size() - 1; i >= 0; i--) {
				Review v = reviews.get(i);
				if (v.bookid.equals(b.bookid)) {
					User u = users.get(v.uid);
					list.add(new Obj().put("reviewid", v.id).put("uid", u.uid).put("nickname", u.nickname)
							.put("image", avatar(u, base)).put("reviewtime", String.valueOf(v.time))
							.put("text", v.text).o);
				}
			}
			return page(req, "bookreviewlistinfo", list).put("bookreviewtotoal", String.valueOf(list.size()));
		}
		case "addbookreview":
		case "addbookpraise":
		case "addbookegg":
		case "bookmore": {
			User u = users.get(str(req, "uid"));
			if (u == null) {
				return fail("-1", "请先登录");
			}
			if ("addbookpraise".equals(action)) {
				return ok().put("praisescount", String.valueOf(++b.praises));
			} else if ("addbookegg".equals(action)) {
				return ok().put("eggscount", String.valueOf(++b.eggs));
			} else if ("bookmore".equals(action)) {
				return ok().put("morecount", String.valueOf(++b.mores));
			}
			if (str(req, "text").trim().isEmpty()) {
				return fail("-1", "书评内容不能为空");
			}
			Review v = new Review();
			v.id = String.valueOf(nextId++);
			v.bookid = b.bookid;
			v.uid = u.uid;
			v.text = str(req, "text");
			v.time = now();
			reviews.add(v);
			u.experience += 10;
			u.contributions++;
			return ok().put("reviewid", v.id);
		}
		case "bookcataloglist":
		case "updatecatalog": {
			int from = 0;
			if ("updatecatalog".equals(action)) {
				from = b.indexOf(str(req, "chapterid")) + 1;
				if (from == 0) {
					return fail("-1", "没有这一章");
				}
			}
			JsonArray list = new JsonArray();
			for (Chapter c : b.chapters.subList(from, b.chapters.size())) {
				list.add(new Obj().put("chapterid", c.chapterid).put("chaptertitile", c.title)
						.put("wordcount", String.valueOf(c.text.length())).o);
			}
			return ok().put("bookid", b.bookid).put("lastupdate", String.valueOf(b.lastupdate()))
					.put("bookcataloglistinfo", list);
		}
		case "downloadchapter": {
			int i = b.indexOf(str(req, "chapterid"));
			if (i < 0) {
				return fail("-1", "没有这一章");
			}
			Obj r = ok();
			chapter(b, i).entrySet().forEach(e -> r.put(e.getKey(), e.getValue()));
			return r;
		}
		default: // downloadmultichapter
			JsonArray list = new JsonArray();
			for (JsonElement e : arr(req, "chapterids")) {
				int i = b.indexOf(e.getAsString());
				if (i >= 0 && list.size() < 50) {
					list.add(chapter(b, i));
				}
			}
			return ok().put("chapterarray", list);
		}
	}

	private Obj answerForum(String action, JsonObject req, String base) {
		User u = users.get(str(req, "uid"));
		if ("generaldiscusslist".equals(action)) {
			String category = str(req, "category");
			if (u == null && ("2".equals(category) || "4".equals(category))) {
				return fail("-1", "请先登录");
			}
			List<Topic> list = threads.stream().filter(t -> "2".equals(category) ? t.uid.equals(u.uid)
					: !"4".equals(category) || t.replies.stream().anyMatch(r -> r.uid.equals(u.uid)))
					.collect(Collectors.toList());
			Collections.reverse(list); // newest first among equal times
			String sort = str(req, "sort");
			list.sort("2".equals(sort) ? Comparator.comparingInt((Topic t) -> t.replies.size()).reversed()
					: "4".equals(sort) ? Comparator.comparingLong((Topic t) -> t.updated).reversed()
					: Comparator.comparing((Topic t) -> !t.top).thenComparing(Comparator.comparingLong((Topic t) -> t.created).reversed()));
			return page(req, "discusslist", list.stream().map(t -> thread(t, base)).collect(Collectors.toList()));
		}
		if ("adddiscusscontent".equals(action)) {
			if (u == null) {
				return fail("-1", "请先登录");
			}
			if (str(req, "title").trim().isEmpty() || str(req, "text").trim().isEmpty()) {
				return fail("-1", "标题和内容不能为空");
			}
			Topic t = new Topic();
			t.id = String.valueOf(nextId++);
			t.uid = u.uid;
			t.title = str(req, "title");
			t.text = str(req, "text");
			t.created = t.updated = now();
			threads.add(t);
			u.experience += 10;
			return ok().put("disscussid", t.id);
		}
		Topic t = threads.stream().filter(o -> o.id.equals(str(req, "disscussid"))).findFirst().orElse(null);
		if (t == null) {
			return fail("-1", "帖子不存在");
		}
		if ("discusscontent".equals(action)) {
			t.clicks++;
			return ok().put("discusscontent", thread(t, base));
		}
		if ("discusscomentslist".equals(action)) {
			List<JsonElement> list = new ArrayList<>();
			for (Reply r : t.replies) {
				list.add(new Obj().put("disscussid", t.id).put("text", r.text)
						.put("createdtime", String.valueOf(r.created)).put("floor", String.valueOf(r.floor))
						.put("author", author(users.get(r.uid), base)).o);
			}
			return page(req, "commentslist", list);
		}
		if (u == null) { // adddiscusscomment
			return fail("-1", "请先登录");
		}
		if (str(req, "text").trim().isEmpty()) {
			return fail("-1", "回复内容不能为空");
		}
		Reply r = new Reply();
		r.uid = u.uid;
		r.text = str(req, "text");
		r.created = t.updated = now();
		r.floor = t.replies.size() + 1;
		t.replies.add(r);
		u.experience += 5;
		return ok().put("floor", String.valueOf(r.floor));
	}

	// ---- users ----

	private Obj register(JsonObject req, String token) {
		String username = str(req, "username").trim();
		String password = str(req, "password");
		if (username.isEmpty() || str(req, "nickname").trim().isEmpty()) {
			return fail("4", "用户名和昵称不能为空");
		}
		if (password.length() < 6 || password.length() > 16) {
			return fail("3", "密码须为6到16位");
		}
		if (users.values().stream().anyMatch(u -> u.username.equals(username))) {
			return fail("2", "用户名已存在");
		}
		User u = new User();
		u.uid = String.valueOf(nextUid++);
		u.username = username;
		u.password = password;
		u.nickname = str(req, "nickname").trim();
		u.gender = str(req, "gender");
		users.put(u.uid, u);
		return bind(token, u).put("uid", u.uid);
	}

	private Obj login(JsonObject req, String token, String base) {
		String username = str(req, "username").trim();
		User u = users.values().stream().filter(o -> o.username.equals(username)).findFirst().orElse(null);
		if (u == null) {
			return fail("4", "用户不存在");
		}
		if (!u.password.equals(str(req, "password"))) {
			return fail("3", "密码错误");
		}
		long reviewcount = reviews.stream().filter(v -> v.uid.equals(u.uid)).count();
		return bind(token, u).put("uid", u.uid).put("username", u.username).put("nickname", u.nickname)
				.put("experience", String.valueOf(u.experience))
				.put("contributions", String.valueOf(u.contributions))
				.put("reviewcount", String.valueOf(reviewcount)).put("image", avatar(u, base))
				.put("personalizedsignature", u.signature);
	}

	/** A signed-in answer with the device's token; a device without one gets a new token. */
	private Obj bind(String token, User u) {
		return new Obj().put("ret", "1").put("msg", "").put("token", token.isEmpty() ? newToken() : token);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private Obj modifyUser(JsonObject req) {
		User u = users.get(str(req, "uid"));
		if (u == null) {
			return fail("4", "用户不存在");
		}
		if (!u.password.equals(str(req, "oldpassword"))) {
			return fail("3", "密码错误");
		}
		String newPassword = str(req, "newpassword");
		if (!newPassword.isEmpty() && (newPassword.length() < 6 || newPassword.length() > 16)) {
			return fail("4", "新密码须为6到16位");
		}
		String hex = str(req, "image");
		byte[] image = new byte[hex.length() / 2];
		for (int i = 0; i < image.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return fail("-1", "头像数据无效");
			}
			image[i] = (byte) (hi * 16 + lo);
		}
		if (!str(req, "nickname").trim().isEmpty()) {
			u.nickname = str(req, "nickname").trim();
		}
		u.signature = str(req, "personalizedsignature");
		if (!newPassword.isEmpty()) {
			u.password = newPassword;
		}
		if (image.length > 0) {
			u.avatar = image;
			u.avatarVersion++;
		}
		return new Obj().put("ret", "1").put("msg", "").put("uid", u.uid);
	}

	private static String avatar(User u, String base) {
		return base + "/img/avatar/" + u.uid + "?v=" + u.avatarVersion;
	}

	private JsonObject author(User u, String base) {
		return new Obj().put("uid", u.uid).put("nickname", u.nickname).put("image", avatar(u, base))
				.put("level", String.valueOf(u.experience / 100 + 1)).o;
	}

	// ---- books and threads on the wire ----

	private Obj rankBooks(JsonObject req, String base) {
		Rank rank = data.ranks.stream().filter(r -> r.id.equals(str(req, "id"))).findFirst().orElse(null);
		if (rank == null) {
			return fail("-1", "没有这个排行榜");
		}
		List<Book> list = filter(b -> !"finished".equals(rank.rule) || "1".equals(b.finishflag));
		list.sort("praise".equals(rank.rule) ? Comparator.comparingInt((Book b) -> b.praises).reversed()
				: "new".equals(rank.rule) ? Comparator.comparingLong(Book::lastupdate).reversed()
				: Comparator.comparingLong((Book b) -> b.totalviews).reversed());
		return page(req, "srcbooklistinfo", books(list, base));
	}

	private List<Book> filter(Predicate<Book> p) {
		return books.values().stream().filter(p).collect(Collectors.toList());
	}

	private List<JsonElement> books(List<Book> list, String base) {
		return list.stream().map(b -> storeBook(b, base)).collect(Collectors.toList());
	}

	private JsonObject storeBook(Book b, String base) {
		String category = data.categories.stream().filter(c -> c.id.equals(b.category)).map(c -> c.title)
				.findFirst().orElse("");
		int star = b.praises + b.eggs == 0 ? 0 : Math.round(b.praises * 5f / (b.praises + b.eggs));
		return new Obj().put("bookid", b.bookid).put("title", b.title).put("author", b.author)
				.put("description", b.description).put("image", base + "/img/cover/" + b.bookid + ".png")
				.put("finishflag", b.finishflag).put("categoryname", category).put("star", String.valueOf(star))
				.put("totalviews", String.valueOf(b.totalviews)).put("wordcount", String.valueOf(b.words()))
				.put("wordtotal", String.valueOf(b.words())).put("lastupdate", String.valueOf(b.lastupdate())).o;
	}

	private JsonObject chapter(Book b, int i) {
		Chapter c = b.chapters.get(i);
		return new Obj().put("chapterid", c.chapterid).put("chaptertitle", c.title).put("text", c.text)
				.put("wordcount", String.valueOf(c.text.length()))
				.put("pre", i > 0 ? b.chapters.get(i - 1).chapterid : "")
				.put("next", i + 1 < b.chapters.size() ? b.chapters.get(i + 1).chapterid : "")
				.put("finishflag", b.finishflag).put("lastupdate", String.valueOf(c.time)).o;
	}

	private JsonObject thread(Topic t, String base) {
		return new Obj().put("disscussid", t.id).put("type", t.top ? "top" : "normal").put("title", t.title)
				.put("text", t.text).put("createdtime", String.valueOf(t.created))
				.put("updatedtime", String.valueOf(t.updated)).put("clickcount", String.valueOf(t.clicks))
				.put("replycount", String.valueOf(t.replies.size())).put("author", author(users.get(t.uid), base)).o;
	}

	/** One page of a list; page is 1-based, missing or bad means 1; nextpage is "" on the last page. */
	private Obj page(JsonObject req, String name, List<JsonElement> all) {
		int page;
		try {
			page = Math.max(1, Integer.parseInt(str(req, "page")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = Math.min(all.size(), (page - 1) * data.pagesize), to = Math.min(all.size(), from + data.pagesize);
		return ok().put(name, all.subList(from, to)).put("nextpage", to < all.size() ? String.valueOf(page + 1) : "");
	}

	// ---- small helpers ----

	/** A reply object under construction. */
	static class Obj {
		final JsonObject o = new JsonObject();

		Obj put(String name, String value) {
			o.addProperty(name, value);
			return this;
		}

		Obj put(String name, JsonElement value) {
			o.add(name, value);
			return this;
		}

		Obj put(String name, List<? extends JsonElement> values) {
			JsonArray list = new JsonArray();
			values.forEach(list::add);
			return put(name, list);
		}
	}

	private static Obj ok() {
		return new Obj().put("ret", "0").put("msg", "");
	}

	private static Obj fail(String ret, String msg) {
		return new Obj().put("ret", ret).put("msg", msg);
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static JsonArray arr(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
