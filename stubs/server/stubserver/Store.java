/*
 * Stands in for the store API ("https://<host>/<prefix>/<Name>", form or multipart POST): books, chapters,
 * shelves, comments, scores, follows, points, messages, profiles and the author tools (projects, articles,
 * roles, groups, relations, notes, targets, media). State is seeded from stubs/data and kept in memory; every answer
 * is computed from the request and that state, with "status":"200" as a string on success.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the backend it imitates, whose data outlives the process, every map and list here lives
 * only in memory. Each start reloads the seed files, so posts, purchases, shelves, follows and
 * edits made since the last start are lost.
 */
final class Store {
    static final String IMG = "https://books.example/dcstore/img/";

    final Map<String, JSONObject> members = new LinkedHashMap<>();
    final Map<String, JSONObject> books = new LinkedHashMap<>();
    final JSONArray categories;
    final JSONArray index;
    final JSONArray pointProducts;
    /** rows: shelves {account,id,collect,purchase,create_date,last}, forum, scores, follows, messages, points, … */
    final List<JSONObject> shelf = new ArrayList<>();
    final List<JSONObject> forum = new ArrayList<>();
    final List<JSONObject> scores = new ArrayList<>();
    final List<JSONObject> follows = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> records = new ArrayList<>();
    final List<JSONObject> tools = new ArrayList<>();
    final Map<String, String> shipped = new HashMap<>();
    private int seq = 5000;

    Store(String dir) throws IOException, JSONException {
        for (JSONObject m : objects(new JSONArray(read(dir, "members.json")))) members.put(m.getString("account"), m);
        for (JSONObject b : objects(new JSONArray(read(dir, "books.json")))) {
            b.put("publishtime", epoch(b.getString("publishtime")));
            b.put("ispublished", b.optString("ispublished", "1"));
            for (JSONObject c : objects(b.getJSONArray("chapters"))) {
                c.put("publishtime", epoch(c.getString("publishtime")));
                c.put("ispublished", c.optString("ispublished", "1"));
                c.put("ver", c.optString("ver", "1"));
            }
            books.put(b.getString("id"), b);
        }
        categories = new JSONArray(read(dir, "categories.json"));
        index = new JSONArray(read(dir, "index.json"));
        pointProducts = new JSONArray(read(dir, "points.json"));
    }

    static String read(String dir, String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(dir, name)), StandardCharsets.UTF_8);
    }

    static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String epoch(String date) {
        if (!date.contains("-")) return date;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
            return String.valueOf(f.parse(date).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return "0";
        }
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    String next() {
        return String.valueOf(++seq);
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "200").put("message", "200");
    }

    static JSONObject fail(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    static JSONObject copy(JSONObject o, String... keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.opt(k) == null ? "" : o.opt(k).toString());
        return r;
    }

    static JSONObject find(List<JSONObject> rows, String... kv) {
        for (JSONObject r : rows) if (matches(r, kv)) return r;
        return null;
    }

    static List<JSONObject> all(List<JSONObject> rows, String... kv) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows) if (matches(r, kv)) l.add(r);
        return l;
    }

    static boolean matches(JSONObject r, String... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!r.optString(kv[i]).equals(kv[i + 1])) return false;
        return true;
    }

    /** The member of an account, created empty on first sight (accounts come from the sign-in services). */
    JSONObject member(String account) throws JSONException {
        JSONObject m = members.get(account);
        if (m == null) {
            m = new JSONObject().put("account", account).put("email", account.contains("@") ? account : "")
                    .put("password", "").put("nickname", "").put("description", "").put("points", 0);
            members.put(account, m);
        }
        return m;
    }

    /** An uploaded avatar, else the generated default one a backend hands out (never empty). */
    String avatar(JSONObject m, String kind) {
        return IMG + (m.has(kind + "_avatar_set") ? kind : "default") + "_" + m.optString("account") + ".png";
    }

    String nickname(String account) throws JSONException {
        JSONObject m = member(account);
        return m.optString("writer_nickname", m.optString("nickname"));
    }

    List<JSONObject> published(JSONObject b) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : objects(b.getJSONArray("chapters"))) if (c.optString("ispublished").equals("1")) l.add(c);
        return l;
    }

    boolean right(JSONObject b, JSONObject c, String account) {
        return c.optString("isfree").equals("1") || account.equals(b.optString("writer_account"))
                || find(records, "type", "S", "account", account, "id", b.optString("id"),
                        "chapter_id", c.optString("chapter_id")) != null;
    }

    String[] score(String id) {
        List<JSONObject> l = all(scores, "id", id);
        double sum = 0;
        for (JSONObject s : l) sum += s.optDouble("score", 0);
        return new String[] {l.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / l.size()), String.valueOf(l.size())};
    }

    /** A product as lists and detail pages show it, seen by {@code account}. */
    JSONObject product(JSONObject b, String account) throws JSONException {
        JSONObject p = copy(b, "id", "title", "writer_account", "contenttype", "main_category", "sub_category", "summary",
                "contentrating", "status_status", "view", "share", "publishtime", "buy_point", "is_charge", "promotag",
                "authorize", "read_prohibition", "language", "ispublished");
        String id = b.getString("id");
        int words = 0;
        List<JSONObject> chapters = published(b);
        for (JSONObject c : chapters) words += c.optString("content").replaceAll("<[^>]*>", "").length();
        p.put("author", b.optString("author", nickname(b.getString("writer_account"))));
        p.put("category", b.optString("main_category"));
        p.put("imgcover", b.has("cover_set") ? IMG + "cover" + id + "_" + b.optString("cover_set") + ".png" : IMG + "cover" + id + ".png");
        p.put("words", String.valueOf(words));
        p.put("publish_article", String.valueOf(chapters.size()));
        p.put("collection", String.valueOf(all(shelf, "id", id, "collect", "1").size()));
        JSONObject s = find(shelf, "account", account, "id", id);
        // is_shelf is the store shelf state the app checks: "Y" on sale, "N" taken off (下架)
        p.put("is_shelf", "0".equals(b.optString("ispublished")) ? "N" : "Y");
        p.put("last_reading_chapter_id", s == null ? "" : s.optString("last"));
        String[] sc = score(id);
        p.put("average_score", sc[0]).put("ppl", sc[1]);
        return p;
    }

    JSONObject chapter(JSONObject b, JSONObject c, int order, String account) throws JSONException {
        return copy(c, "chapter_id", "title", "point", "publishtime", "ver", "ispublished")
                .put("isfree", c.optString("isfree").equals("0") ? "N" : "Y")
                .put("order", String.valueOf(order)).put("right", right(b, c, account) ? "Y" : "N");
    }

    static JSONArray page(List<JSONObject> l, StubServer.Req q) {
        int per = parse(q.get("amount_per_page"), Integer.MAX_VALUE);
        int page = Math.max(1, parse(q.get("page"), 1));
        JSONArray a = new JSONArray();
        for (int i = (int) Math.min((long) (page - 1) * per, l.size()); i < l.size() && a.length() < per; i++) a.put(l.get(i));
        return a;
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static JSONObject list(JSONObject o, List<JSONObject> l) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : l) a.put(r);
        return o.put("list", a);
    }

    synchronized StubServer.Res answer(StubServer.Req q) throws Exception {
        String route = q.route.replaceAll("(Novel|Book)$", "");
        if (route.startsWith("ShowArticleList")) route = "ShowArticleList";
        // the account named in the request, else the one of the um2 session cookie, else a guest
        String account = !q.get("account").isEmpty() ? q.get("account") : q.session != null ? q.session : "GUEST";
        // a signed-in app names its member by the big_udn_id that the record API handed out
        for (String a : members.keySet()) if (Members.uid(a).equals(account)) account = a;
        JSONObject r = api(route, q, account);
        return r == null ? null : StubServer.Res.json(r);
    }

    private JSONObject api(String route, StubServer.Req q, String account) throws Exception {
        switch (route) {
            case "IndexDiv": return indexDiv(q);
            case "ShowStoreProductList": return productList(q, account);
            case "ShowStoreProduct": {
                JSONObject b = books.get(q.get("id"));
                if (b == null) return fail("ShowStoreProduct_002", "no such product");
                b.put("view", b.optInt("view") + 1);
                return merge(ok(), product(b, account));
            }
            case "ShowStoreProductChapter": return chapters(q, account);
            case "ShowStoreProductChapterContent": return content(q, account);
            case "ReadChapter": return readChapter(q, account);
            case "Score": return score(q, account);
            case "Forum": return forum(q, account);
            case "AccountData": return accountData(q, account);
            case "MyShelf": return myShelf(q, account);
            case "CollectManager": return collect(q, account);
            case "FollowControl": return follow(q, account);
            case "PointRecord": return pointRecord(q, account);
            case "PointAuth": return pointAuth(q, account);
            case "Message": return message(q);
            case "Complaint":
                records.add(new JSONObject().put("type", "C").put("account", account).put("id", q.get("id"))
                        .put("chapter_id", q.get("chapter_id")).put("desc", q.get("desc")).put("kind", q.get("type")));
                return ok();
            case "AppUpdateConfig":
                // the update-reminder config (its URL is the app's -Dccstore.updateConfigUrl); the published
                // versionCode is the one the URL names, else 7 (the app itself is 6)
                return new JSONObject().put("status", "on").put("versionCode", Integer.parseInt(q.get("versionCode").isEmpty() ? "7" : q.get("versionCode")))
                        .put("support_SDK_level", 16).put("title", "發現新版本").put("body", "新版本已上架，歡迎更新。")
                        .put("day", 1).put("selector_type", 1);
            case "Terms": {
                // action select reads the terms; any other action records that the account agrees to this version
                String ver = q.get("type").equals("W") ? "2" : "1";
                String key = "agree_" + (q.get("type").equals("W") ? "w" : q.get("type").equals("GT") ? "gt" : "s") + "_term_ver";
                if (!q.get("action").equals("select") && !account.equals("GUEST")) member(account).put(key, ver);
                return ok().put("ver", ver)
                        .put("content", "<p>Terms of service (" + q.get("type") + "): be kind, respect authors.</p>");
            }
            case "GetDefaultCover.jsp": {
                JSONArray a = new JSONArray();
                for (int i = 1; i <= 4; i++) a.put(new JSONObject().put("uid", String.valueOf(i)).put("url", IMG + "default" + i + ".png"));
                return ok().put("default_cover", a);
            }
            case "GetIAPUPointProduct.jsp":
            case "GetGtIAPUPointProduct.jsp":
                return ok().put("udnPoints", pointProducts);
            case "IAPUPointShipping": return shipping(q, account);
            case "GtServiceManager":
                // the telco subscription cannot be bought here: every account stays unsubscribed
                if (q.get("type").equals("query")) return ok().put("subscribe_status", "N").put("subscribe_date", "");
                return fail("GtServiceManager_001", q.get("type").equals("subscribe") ? "subscription is not available" : "not subscribed");
            case "ProductStatistics": return statistics(account);
            case "ShowProjectList": {
                List<JSONObject> l = new ArrayList<>();
                // a row's "status" is the serial state (0 = 連載中)
                for (JSONObject b : books.values()) if (b.optString("writer_account").equals(account)) l.add(project(b).put("status", b.optString("status_status")));
                return list(ok(), l);
            }
            case "ShowProject": {
                JSONObject b = books.get(q.get("project_uid"));
                if (b == null || !b.optString("writer_account").equals(account)) return fail("ShowProject_002", "no such project");
                return merge(ok(), project(b));
            }
            case "AddProject": return addProject(q, account);
            case "ShowArticleList": return articles(q, account);
            case "ShowArticle": return article(q, account);
            case "EditArticle": return editArticle(q, account);
            case "Role": case "Group": case "Relation": case "Note": return tool(route, q, account);
            case "Target": return target(q, account);
            case "Category": return categoryTree(q);
            case "Media": return media(q, account);
            default: return null;
        }
    }

    static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        JSONArray names = from.names();
        for (int i = 0; names != null && i < names.length(); i++) into.put(names.getString(i), from.get(names.getString(i)));
        return into;
    }

    private JSONObject indexDiv(StubServer.Req q) throws JSONException {
        String ct = q.get("contenttype");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : objects(index)) {
            String dct = d.optString("contenttype", "0");
            if (!q.get("div_id").isEmpty() ? !q.get("div_id").equals(d.getString("div_id"))
                    : !q.get("div_type").isEmpty() && !q.get("div_type").startsWith(d.getString("div_type"))
                    || !ct.isEmpty() && !ct.equals("0") && !dct.equals("0") && !dct.equals(ct)) continue;
            JSONObject o = copy(d, "div_id", "div_type", "div_ui_type", "div_title", "div_sub_title", "div_weight");
            JSONArray items = d.optJSONArray("div_item");
            if (items == null) {
                items = new JSONArray();
                List<JSONObject> bs = products(dct, "", "", "1", "GUEST");
                int max = parse(q.get("data_size"), Integer.MAX_VALUE);
                for (int i = 0; i < bs.size() && i < max; i++) {
                    JSONObject p = copy(bs.get(i), "id", "title", "imgcover", "author", "summary");
                    items.put(p.put("protocol", p.getString("id")).put("url", "").put("weight", String.valueOf(i + 1)));
                }
            }
            l.add(o.put("div_item", items));
        }
        return list(ok(), l);
    }

    List<JSONObject> products(String ct, String category, String search, String type, String account) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        String s = search.toLowerCase(Locale.ROOT);
        for (JSONObject b : books.values()) {
            if (!b.optString("ispublished").equals("1") || published(b).isEmpty()) continue;
            if (!ct.isEmpty() && !ct.equals("0") && !ct.equals(b.optString("contenttype"))) continue;
            if (!category.isEmpty() && !category.equals(b.optString("main_category")) && !category.equals(b.optString("sub_category"))
                    && !category.equals(categoryId(b.optString("main_category"))) && !category.equals(categoryId(b.optString("sub_category")))) continue;
            JSONObject p = product(b, account);
            if (!s.isEmpty() && !(p.getString("title") + " " + p.getString("author") + " " + p.getString("summary"))
                    .toLowerCase(Locale.ROOT).contains(s)) continue;
            l.add(p);
        }
        String key = type.equals("2") ? "view" : type.equals("5") ? "collection" : type.equals("6") ? "words"
                : type.equals("7") ? "average_score" : "publishtime";
        l.sort(Comparator.comparingDouble((JSONObject p) -> -p.optDouble(key, 0)));
        return l;
    }

    String categoryId(String name) throws JSONException {
        for (JSONObject c : objects(categories)) {
            if (c.getString("name").equals(name)) return c.getString("id");
            for (JSONObject s : objects(c.getJSONArray("sub"))) if (s.getString("name").equals(name)) return s.getString("id");
        }
        return "";
    }

    private JSONObject productList(StubServer.Req q, String account) throws JSONException {
        List<JSONObject> l = products(q.get("contenttype"), q.get("category"), q.get("searchstring"), q.get("type"), account);
        return ok().put("count", String.valueOf(l.size())).put("list", page(l, q));
    }

    private JSONObject chapters(StubServer.Req q, String account) throws JSONException {
        String id = q.get("id").isEmpty() ? q.get("project_uid") : q.get("id");
        JSONObject b = books.get(id);
        if (b == null) return fail("ShowStoreProductChapter_002", "no such product");
        List<JSONObject> l = new ArrayList<>();
        boolean own = account.equals(b.optString("writer_account")) && q.get("id").isEmpty();
        int order = 0;
        for (JSONObject c : objects(b.getJSONArray("chapters"))) {
            if (own || c.optString("ispublished").equals("1")) l.add(chapter(b, c, ++order, account));
        }
        return ok().put("id", id).put("imgcover", product(b, account).getString("imgcover")).put("list", page(l, q));
    }

    private JSONObject content(StubServer.Req q, String account) throws JSONException {
        JSONObject b = books.get(q.get("id"));
        JSONObject c = b == null ? null : find(objects(b.getJSONArray("chapters")), "chapter_id", q.get("chapter_id"));
        if (c == null) return fail("ShowStoreProductChapterContent_001", "no such chapter");
        // an unbought chapter answers 200 with its free trial part: none, so the reader shows the buy panel
        return copy(b, "contenttype", "main_category", "sub_category").put("status", "200").put("message", "200")
                .put("content", right(b, c, account) ? c.optString("content") : "").put("ver", c.optString("ver"))
                .put("media_uid", "").put("media_url", "").put("media", new JSONArray());
    }

    private JSONObject shelfRow(String account, String id) throws JSONException {
        JSONObject s = find(shelf, "account", account, "id", id);
        if (s == null) {
            s = new JSONObject().put("account", account).put("id", id).put("collect", "0").put("purchase", "0")
                    .put("last", "").put("create_date", now());
            shelf.add(s);
        }
        return s;
    }

    private JSONObject readChapter(StubServer.Req q, String account) throws JSONException {
        JSONObject b = books.get(q.get("id"));
        JSONObject c = b == null ? null : find(objects(b.getJSONArray("chapters")), "chapter_id", q.get("chapter_id"));
        if (c == null) return fail("ReadChapter_002", "no such chapter");
        if (!account.equals("GUEST")) shelfRow(account, b.getString("id")).put("last", c.getString("chapter_id")).put("last_date", now());
        return ok().put("isfree", c.optString("isfree")).put("right", right(b, c, account) ? "Y" : "N")
                .put("last_reading_chapter_id", c.getString("chapter_id"));
    }

    private JSONObject score(StubServer.Req q, String account) throws JSONException {
        String id = q.get("id");
        JSONObject b = books.get(id);
        if (b == null) return fail("Score_002", "no such product");
        if (!q.get("score").isEmpty() && !account.equals("GUEST")) {
            JSONObject s = find(scores, "account", account, "id", id);
            if (s == null) scores.add(s = new JSONObject().put("account", account).put("id", id));
            s.put("score", q.get("score"));
        }
        JSONObject mine = find(scores, "account", account, "id", id);
        String[] sc = score(id);
        return ok().put("id", id).put("writer_account", b.optString("writer_account"))
                .put("average_score", sc[0]).put("ppl", sc[1]).put("data", mine == null ? "" : mine.optString("score"));
    }

    private JSONObject forum(StubServer.Req q, String account) throws JSONException {
        switch (q.get("type")) {
            case "1": {
                JSONObject b = books.get(q.get("id"));
                if (b == null || account.equals("GUEST") || q.get("content").isEmpty()) return fail("Forum_002", "cannot post");
                String fid = next();
                forum.add(new JSONObject().put("forum_id", fid).put("id", b.getString("id")).put("reader_account", account)
                        .put("content", q.get("content")).put("create_date", now()));
                return ok().put("forum_id", fid);
            }
            case "2": {
                JSONObject f = find(forum, "forum_id", q.get("forum_id"));
                String who = q.get("writer_account");
                if (f == null || !who.equals(f.optString("reader_account"))
                        && !who.equals(books.get(f.getString("id")).optString("writer_account"))) {
                    return fail("Forum_002", "cannot delete");
                }
                forum.remove(f);
                return ok();
            }
            default: {
                List<JSONObject> l = new ArrayList<>();
                for (int i = forum.size() - 1; i >= 0; i--) {
                    JSONObject f = forum.get(i);
                    JSONObject b = books.get(f.getString("id"));
                    if (q.get("type").equals("3") ? !f.getString("id").equals(q.get("id"))
                            : !b.optString("writer_account").equals(q.get("writer_account"))) continue;
                    JSONObject reader = member(f.getString("reader_account"));
                    JSONObject writer = member(b.getString("writer_account"));
                    JSONObject row = copy(product(b, "GUEST"), "id", "title", "imgcover", "contenttype", "main_category", "sub_category");
                    l.add(merge(row, copy(f, "forum_id", "content", "create_date", "reader_account"))
                            .put("reader_nickname", reader.optString("nickname")).put("reader_avatar", avatar(reader, "reader"))
                            .put("writer_account", writer.getString("account")).put("writer_nickname", nickname(writer.getString("account")))
                            .put("writer_avatar", avatar(writer, "writer")));
                }
                return ok().put("page", q.get("page").isEmpty() ? "1" : q.get("page")).put("count", String.valueOf(l.size()))
                        .put("list", page(l, q));
            }
        }
    }

    private JSONObject accountData(StubServer.Req q, String account) throws JSONException {
        String who = q.get("writer_account").isEmpty() ? account : q.get("writer_account");
        if (who.equals("GUEST")) return fail("AccountData_002", "not signed in");
        JSONObject m = member(who);
        if (q.get("action").equals("edit")) {
            for (String k : new String[] {"reader_nickname", "reader_description", "writer_nickname", "writer_description"}) {
                if (q.f.containsKey(k)) m.put(k.startsWith("reader_") ? k.substring(7) : k, q.get(k));
            }
            // Where a real upload would keep the image, this stub records only that a file
            // arrived. avatar() then switches to a generated URL under IMG built from the account,
            // and the uploaded bytes are dropped.
            for (String k : new String[] {"reader_avatar", "writer_avatar"}) if (q.files.containsKey(k)) m.put(k + "_set", "1");
            if (q.f.containsKey("agree_w_term_ver")) m.put("agree_w_term_ver", q.get("agree_w_term_ver"));
        }
        List<JSONObject> works = new ArrayList<>();
        for (JSONObject b : books.values()) {
            if (b.optString("writer_account").equals(who) && (!q.get("action").equals("select_publish") || b.optString("ispublished").equals("1"))) {
                works.add(product(b, account));
            }
        }
        return list(ok(), works).put("id", who).put("account", who)
                .put("reader_nickname", m.optString("nickname")).put("reader_description", m.optString("description"))
                .put("reader_avatar", avatar(m, "reader")).put("writer_account", m.optBoolean("writer") || !works.isEmpty() ? who : "")
                .put("writer_nickname", m.optString("writer_nickname")).put("writer_description", m.optString("writer_description"))
                .put("author", nickname(who))
                .put("writer_avatar", avatar(m, "writer")).put("agree_w_term_ver", m.optString("agree_w_term_ver", "0"))
                .put("agree_gt_term_ver", m.optString("agree_gt_term_ver", "0")).put("agree_s_term_ver", m.optString("agree_s_term_ver", "0"))
                .put("remain_u_point", String.valueOf(m.optInt("points")));
    }

    private JSONObject myShelf(StubServer.Req q, String account) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = shelf.size() - 1; i >= 0; i--) {
            JSONObject s = shelf.get(i);
            JSONObject b = books.get(s.getString("id"));
            if (!s.getString("account").equals(account) || b == null) continue;
            if (!q.get("contenttype").isEmpty() && !q.get("contenttype").equals(b.optString("contenttype"))) continue;
            boolean bought = find(records, "type", "S", "account", account, "id", b.getString("id")) != null;
            // datatype 1 = the reading record; otherwise the shelf: collected or bought products
            if (q.get("datatype").equals("1") ? s.optString("last").isEmpty() : !bought && !s.optString("collect").equals("1")) continue;
            List<JSONObject> chapters = published(b);
            l.add(product(b, account).put("is_purchase", bought ? "Y" : "N").put("is_collection", s.optString("collect").equals("1") ? "Y" : "N")
                    .put("create_date", s.optString("create_date")).put("last_reading_date", s.optString("last_date", "0"))
                    .put("last_update", chapters.isEmpty() ? "0" : chapters.get(chapters.size() - 1).optString("publishtime")));
        }
        return list(ok(), l);
    }

    private JSONObject collect(StubServer.Req q, String account) throws JSONException {
        if (account.equals("GUEST") || !books.containsKey(q.get("id"))) return fail("CollectManager_002", "cannot collect");
        JSONObject s = shelfRow(account, q.get("id"));
        boolean add = q.get("action").equals("add");
        boolean was = s.optString("collect").equals("1");
        s.put("collect", add ? "1" : "0");
        return ok().put("message", add ? (was ? "already on the shelf" : "added to the shelf") : "removed from the shelf");
    }

    /** type 1 follow / 2 unfollow a writer (or a product with id); 5/6 mute/unmute a product, 7/8 a writer's messages; 9/10 lists. */
    private JSONObject follow(StubServer.Req q, String account) throws JSONException {
        String type = q.get("type");
        String writer = q.get("writer_account");
        String id = q.get("id");
        JSONObject f = id.isEmpty() ? find(follows, "account", account, "writer_account", writer, "id", "")
                : find(follows, "account", account, "id", id);
        if (type.equals("1") && f == null && !account.equals("GUEST") && (!writer.isEmpty() || books.containsKey(id))) {
            follows.add(f = new JSONObject().put("account", account).put("id", id).put("is_cancel", "N").put("is_cancel_writer_message", "N")
                    .put("writer_account", id.isEmpty() ? writer : books.get(id).getString("writer_account")).put("create_date", now()));
        } else if (type.equals("2") && f != null) {
            follows.remove(f);
        } else if (type.matches("[5-8]")) {
            if (f == null && books.containsKey(id) && find(follows, "account", account, "writer_account", books.get(id).getString("writer_account"), "id", "") != null) {
                follows.add(f = new JSONObject().put("account", account).put("id", id).put("is_cancel", "N").put("is_cancel_writer_message", "N")
                        .put("writer_account", books.get(id).getString("writer_account")).put("create_date", now()));
            }
            if (f == null) return fail("FollowControl_002", "not following");
            f.put(type.equals("5") || type.equals("6") ? "is_cancel" : "is_cancel_writer_message", type.equals("5") || type.equals("7") ? "Y" : "N");
        }
        JSONArray novels = new JSONArray();
        JSONArray writers = new JSONArray();
        JSONArray me = new JSONArray();
        for (JSONObject x : follows) {
            JSONObject w = member(x.getString("writer_account"));
            if (x.getString("account").equals(account) && x.getString("id").isEmpty()) {
                writers.put(copy(x, "writer_account", "is_cancel", "is_cancel_writer_message")
                        .put("writer_nickname", nickname(w.getString("account"))).put("writer_avatar", avatar(w, "writer")));
                for (JSONObject b : books.values()) {
                    if (b.optString("writer_account").equals(w.getString("account")) && find(follows, "account", account, "id", b.getString("id")) == null
                            && !published(b).isEmpty()) {
                        novels.put(product(b, account).put("is_cancel", "N").put("is_cancel_writer_message", x.optString("is_cancel_writer_message")));
                    }
                }
            } else if (x.getString("account").equals(account)) {
                novels.put(merge(product(books.get(x.getString("id")), account), copy(x, "is_cancel", "is_cancel_writer_message")));
            }
            if (x.getString("writer_account").equals(writer.isEmpty() ? account : writer) && x.getString("id").isEmpty()) {
                JSONObject m = member(x.getString("account"));
                me.put(new JSONObject().put("reader_account", m.getString("account")).put("reader_nickname", m.optString("nickname"))
                        .put("reader_avatar", avatar(m, "reader")));
            }
        }
        return ok().put("writer_nickname", writer.isEmpty() ? "" : nickname(writer)).put("follow_novel_list", novels)
                .put("follow_writer_list", writers).put("follow_me_list", me)
                .put("is_follow", find(follows, "account", account, "writer_account", writer, "id", "") != null ? "1" : "0");
    }

    private JSONObject pointRecord(StubServer.Req q, String account) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        long since = q.get("period").isEmpty() || q.get("period").equals("-1") ? 0
                : System.currentTimeMillis() / 1000 - 86400L * 30 * parse(q.get("period"), 1);
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject r = records.get(i);
            // B = 購買紀錄 (point top-ups), S = 使用明細 (chapters bought with points); P only asks the balance
            boolean mine = r.optString("account").equals(account) && r.optString("type").equals(q.get("type"));
            if (mine && Long.parseLong(r.optString("create_date", "0")) >= since) l.add(r);
        }
        return list(ok(), l).put("remain_u_point", String.valueOf(member(account).optInt("points")));
    }

    private JSONObject pointAuth(StubServer.Req q, String account) throws JSONException {
        JSONObject b = books.get(q.get("id"));
        JSONObject c = b == null ? null : find(objects(b.getJSONArray("chapters")), "chapter_id", q.get("chapter_id"));
        if (c == null || account.equals("GUEST")) return fail("PointAuth_001", "no such chapter");
        JSONObject r = ok().put("isfree", c.optString("isfree")).put("right", "Y");
        if (right(b, c, account)) return r;
        JSONObject m = member(account);
        int cost = c.optInt("point");
        if (m.optInt("points") < cost) return fail("PointAuth_002", "not enough points");
        m.put("points", m.optInt("points") - cost);
        records.add(new JSONObject().put("type", "S").put("account", account).put("writer_account", b.getString("writer_account"))
                .put("id", b.getString("id")).put("title", b.getString("title")).put("chapter_id", c.getString("chapter_id"))
                .put("chapter_title", c.getString("title")).put("point", String.valueOf(cost)).put("u_point", String.valueOf(cost))
                .put("isfree", c.optString("isfree")).put("right", "1").put("create_date", now()));
        shelfRow(account, b.getString("id"));
        return r.put("remain_u_point", String.valueOf(m.optInt("points")));
    }

    private JSONObject shipping(StubServer.Req q, String account) throws JSONException {
        JSONObject product = null;
        for (JSONObject p : objects(pointProducts)) if (p.getString("pointId").equals(q.get("udnpointid"))) product = p;
        String tx = q.get("transactionid");
        // the receipt must name this order and this product; each order is shipped once
        JSONObject receipt;
        try {
            receipt = new JSONObject(q.get("receiptdata"));
        } catch (JSONException e) {
            receipt = new JSONObject();
        }
        if (product == null || tx.isEmpty() || !tx.equals(receipt.optString("orderId"))
                || !product.getString("productId").equals(receipt.optString("productId"))) {
            return fail("IAPUPointShipping_002", "receipt not accepted");
        }
        if (shipped.containsKey(tx)) return fail(" IAPUPointShipping_003", "already shipped");
        shipped.put(tx, account);
        JSONObject m = member(account);
        m.put("points", m.optInt("points") + product.optInt("point"));
        records.add(new JSONObject().put("type", "B").put("account", account).put("id", tx).put("ec_id", tx).put("title", product.getString("title"))
                .put("point", product.getString("point")).put("u_point", product.getString("point")).put("memo", product.getString("title"))
                .put("create_date", now()));
        return ok().put("remain_u_point", String.valueOf(m.optInt("points")));
    }

    private JSONObject statistics(String account) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : books.values()) {
            if (!b.optString("writer_account").equals(account)) continue;
            int points = 0;
            List<JSONObject> sales = all(records, "type", "S", "id", b.getString("id"));
            for (JSONObject s : sales) points += s.optInt("point");
            l.add(copy(product(b, account), "id", "title", "imgcover", "contenttype", "publishtime", "view", "collection")
                    .put("sales", String.valueOf(sales.size())).put("u_point", String.valueOf(points)));
        }
        return list(ok(), l).put("id", account);
    }

    private JSONObject message(StubServer.Req q) throws JSONException {
        String writer = q.get("writer_account");
        if (!q.get("content").isEmpty()) {
            JSONObject b = books.get(q.get("id"));
            messages.add(new JSONObject().put("message_id", next()).put("message_type", q.get("message_type").isEmpty() ? "1" : q.get("message_type"))
                    .put("writer_account", writer).put("id", b == null ? "" : b.getString("id")).put("content", q.get("content"))
                    .put("create_date", now()));
            return ok();
        }
        List<JSONObject> l = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject m = messages.get(i);
            String w = m.getString("writer_account");
            boolean mine = q.get("reader_account").isEmpty() ? w.equals(writer)
                    : find(follows, "account", q.get("reader_account"), "writer_account", w, "id", "") != null;
            if (!mine) continue;
            JSONObject row = new JSONObject(m.toString());
            JSONObject b = books.get(m.getString("id"));
            if (b != null) merge(row, copy(product(b, "GUEST"), "title", "imgcover", "contenttype", "main_category", "sub_category"));
            else row.put("title", "").put("imgcover", "");
            l.add(row.put("writer_nickname", nickname(w)).put("writer_avatar", avatar(member(w), "writer")).put("type1", m.getString("message_type")));
        }
        return list(ok(), l).put("agree_w_term_ver", member(writer.isEmpty() ? q.get("reader_account") : writer).optString("agree_w_term_ver", "0"));
    }

    JSONObject project(JSONObject b) throws JSONException {
        JSONObject p = product(b, b.getString("writer_account"));
        List<JSONObject> l = new ArrayList<>();
        int order = 0;
        for (JSONObject c : objects(b.getJSONArray("chapters"))) l.add(chapter(b, c, ++order, b.getString("writer_account")));
        String last = l.isEmpty() ? "0" : l.get(l.size() - 1).getString("publishtime");
        // the editor reads the work's versions as [{ver_no, title, summary, imgcover}]; "article" = all chapters
        JSONArray ver = new JSONArray().put(new JSONObject().put("ver_no", "1").put("title", b.optString("title"))
                .put("summary", b.optString("summary")).put("imgcover", p.getString("imgcover")));
        return list(p, l).put("project_uid", b.getString("id")).put("ver", ver).put("ver_no", "1")
                .put("article", String.valueOf(l.size()))
                .put("isfree", b.optString("is_charge").equals("Y") ? "0" : "1").put("chapterpoint", b.optString("buy_point"))
                .put("last_article_createtime", last).put("chapter_count", String.valueOf(l.size()));
    }

    private JSONObject addProject(StubServer.Req q, String account) throws JSONException {
        if (account.equals("GUEST")) return fail("AddProject_002", "not signed in");
        JSONObject b = books.get(q.get("project_uid"));
        if (b == null) {
            if (!q.get("project_uid").isEmpty()) return fail("AddProject_002", "no such project");
            b = new JSONObject().put("id", next()).put("writer_account", account).put("chapters", new JSONArray())
                    .put("view", 0).put("share", 0).put("publishtime", now()).put("ispublished", "0").put("status_status", "1")
                    .put("authorize", "1").put("read_prohibition", "0").put("promotag", "");
            books.put(b.getString("id"), b);
        } else if (!b.optString("writer_account").equals(account)) {
            return fail("AddProject_002", "not your project");
        }
        for (String k : new String[] {"title", "author", "summary", "contenttype", "contentrating", "main_category", "sub_category", "language",
                "ispublished", "status_status"}) {
            if (q.f.containsKey(k) && !(k.equals("status_status") && q.get(k).isEmpty())) b.put(k, q.get(k));
        }
        // the app's AddProject form names the serial state "status"
        if (!q.get("status").isEmpty()) b.put("status_status", q.get("status"));
        // a category save sends chapterpoint "": the price stays
        if (!q.get("chapterpoint").isEmpty()) b.put("buy_point", parse(q.get("chapterpoint"), 0));
        if (q.f.containsKey("isfree")) b.put("is_charge", q.get("isfree").equals("1") ? "N" : "Y");
        // The uploaded cover image is not stored. A fresh sequence number in cover_set only
        // changes the cover URL that product() builds under IMG.
        if (q.files.containsKey("imgcover")) b.put("cover_set", next());
        return ok().put("project_uid", b.getString("id"));
    }

    private JSONObject ownBook(StubServer.Req q, String account) {
        JSONObject b = books.get(q.get("project_uid"));
        return b != null && b.optString("writer_account").equals(account) ? b : null;
    }

    private JSONObject articles(StubServer.Req q, String account) throws JSONException {
        JSONObject b = ownBook(q, account);
        if (b == null) return fail("ShowArticleList_002", "no such project");
        List<JSONObject> l = new ArrayList<>();
        int order = 0;
        for (JSONObject c : objects(b.getJSONArray("chapters"))) {
            l.add(new JSONObject().put("article_uid", c.getString("chapter_id")).put("title", c.getString("title"))
                    .put("isfree", c.optString("isfree")).put("ispublished", c.optString("ispublished"))
                    .put("order", String.valueOf(++order)).put("timecreated", c.optString("publishtime")).put("status", "1"));
        }
        return list(ok(), l);
    }

    private JSONObject article(StubServer.Req q, String account) throws JSONException {
        JSONObject b = ownBook(q, account);
        JSONObject c = b == null ? null : find(objects(b.getJSONArray("chapters")), "chapter_id", q.get("article_uid"));
        if (c == null) return fail("ShowArticle_002", "no such article");
        // the editor reads the chapter's versions as [{ver_no, title, content, timepublish, status}]
        JSONArray ver = new JSONArray().put(new JSONObject().put("ver_no", c.optString("ver")).put("title", c.getString("title"))
                .put("content", c.optString("content")).put("timepublish", c.optString("publishtime")).put("status", "1"));
        return ok().put("title", c.getString("title")).put("content", c.optString("content")).put("ver", ver)
                .put("ver_no", c.optString("ver")).put("isfree", c.optString("isfree")).put("ispublished", c.optString("ispublished"))
                .put("article_uid", c.getString("chapter_id"));
    }

    /**
     * action_type 1 = new draft, 2 / 3 = save (a publishtime puts it on the shelf: 2 from draft, 3 again after 下架),
     * 4 = delete, 5 = 下架 (ispublished "3").
     */
    private JSONObject editArticle(StubServer.Req q, String account) throws JSONException {
        JSONObject b = ownBook(q, account);
        if (b == null) return fail("EditArticle_002", "no such project");
        JSONObject c = find(objects(b.getJSONArray("chapters")), "chapter_id", q.get("article_uid"));
        if (c == null) {
            if (!q.get("article_uid").isEmpty()) return fail("EditArticle_002", "no such article");
            c = new JSONObject().put("chapter_id", next()).put("ispublished", "0").put("ver", "0").put("point", b.optInt("buy_point"))
                    .put("publishtime", now());
            b.getJSONArray("chapters").put(c);
        }
        for (String k : new String[] {"title", "content", "isfree"}) if (q.f.containsKey(k)) c.put(k, q.get(k));
        String action = q.get("action_type");
        if (action.equals("4")) {
            JSONArray kept = new JSONArray();
            for (JSONObject o : objects(b.getJSONArray("chapters"))) if (o != c) kept.put(o);
            b.put("chapters", kept);
        } else if (action.equals("5")) {
            c.put("ispublished", "3");
        } else if ((action.equals("2") || action.equals("3")) && !q.get("publishtime").isEmpty()) {
            c.put("publishtime", epoch(q.get("publishtime")));
            c.put("ispublished", "1").put("ver", String.valueOf(c.optInt("ver") + 1));
            b.put("ispublished", "1");
        }
        return ok().put("article_uid", c.getString("chapter_id")).put("project_uid", b.getString("id"));
    }

    /** Roles, role groups, relations and sticky notes of a project: type select | add | edit | delete. */
    private JSONObject tool(String kind, StubServer.Req q, String account) throws JSONException {
        String idKey = kind.equals("Group") ? "group_id" : kind.equals("Role") ? "role_id" : kind.equals("Note") ? "note_id" : "relation_id";
        String type = q.get("type");
        if (type.equals("select")) {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : all(tools, "kind", kind, "account", account, "project_id", q.get("project_id"))) {
                JSONObject row = new JSONObject(t.toString());
                if (kind.equals("Relation")) {
                    JSONObject target = find(tools, "kind", "Role", "role_id", t.optString("target_role_id"));
                    row.put("target_role_name", target == null ? "" : target.optString("name"));
                }
                l.add(row);
            }
            return list(ok(), l);
        }
        if (type.equals("add")) {
            if (kind.equals("Group") && find(tools, "kind", "Group", "account", account, "project_id", q.get("project_id"), "name", q.get("name")) != null) {
                return fail("Group_002", "this group already exists");
            }
            JSONObject t = new JSONObject().put("kind", kind).put("account", account).put(idKey, next());
            for (Map.Entry<String, String> e : q.f.entrySet()) if (!e.getKey().equals("type") && !e.getKey().equals("account")) t.put(e.getKey(), e.getValue().trim());
            // As with covers and avatars, the picture itself is not kept. The note gets a URL
            // under IMG derived from its id.
            if (q.files.containsKey("pic")) t.put("pic", IMG + "note_" + t.getString(idKey) + ".png");
            if (kind.equals("Note")) t.put("create_date", now());
            tools.add(t);
            return ok().put(idKey, t.getString(idKey));
        }
        JSONObject t = find(tools, "kind", kind, "account", account, idKey, q.get(idKey));
        if (t == null) return fail(kind + "_002", "no such " + kind.toLowerCase(Locale.ROOT));
        if (type.equals("delete")) {
            tools.remove(t);
        } else {
            for (Map.Entry<String, String> e : q.f.entrySet()) if (!e.getKey().equals("type") && !e.getKey().equals("account")) t.put(e.getKey(), e.getValue().trim());
        }
        return ok().put(idKey, t.getString(idKey));
    }

    /** The images of a project: media[{media_uid, media_file, media_url, url}], also as list; action delete drops one. */
    private JSONObject media(StubServer.Req q, String account) throws JSONException {
        // Nothing in this stub adds media. A project's list starts empty and only the delete
        // action changes it, so images a real backend would hold after upload never appear here.
        JSONObject b = books.get(q.get("project_uid"));
        if (b == null || !b.optString("writer_account").equals(account)) return fail("Media_002", "no such project");
        if (!b.has("media")) b.put("media", new JSONArray());
        JSONArray media = b.getJSONArray("media");
        if (q.get("action").equals("delete")) {
            for (int i = media.length() - 1; i >= 0; i--) if (media.getJSONObject(i).optString("media_uid").equals(q.get("media_uid"))) media.remove(i);
        }
        return ok().put("media", media).put("list", media);
    }

    /** Category tree (of one contenttype when given): list[{id, name, num_title, weight, level, member[…]}]. */
    private JSONObject categoryTree(StubServer.Req q) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        int weight = 0;
        for (JSONObject c : objects(categories)) {
            if (!q.get("contenttype").isEmpty() && !q.get("contenttype").equals(c.optString("contenttype"))) continue;
            JSONArray member = new JSONArray();
            for (JSONObject sub : objects(c.getJSONArray("sub"))) {
                member.put(new JSONObject().put("id", sub.getString("id")).put("name", sub.getString("name"))
                        .put("num_title", String.valueOf(products(c.optString("contenttype"), sub.getString("id"), "", "", "GUEST").size()))
                        .put("weight", "0").put("level", "2"));
            }
            l.add(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name"))
                    .put("num_title", String.valueOf(products(c.optString("contenttype"), c.getString("id"), "", "", "GUEST").size()))
                    .put("weight", String.valueOf(++weight)).put("level", "1").put("member", member));
        }
        return list(ok(), l);
    }

    private JSONObject target(StubServer.Req q, String account) throws JSONException {
        JSONObject b = books.get(q.get("project_id"));
        if (b == null || !b.optString("writer_account").equals(account)) return fail("Target_002", "no such project");
        if (!q.get("target_words").isEmpty()) b.put("target_words", q.get("target_words"));
        // the writing-target page sends the target number as "type" ("select" only reads)
        if (q.get("type").matches("\\d+")) b.put("target_words", q.get("type"));
        int words = 0;
        for (JSONObject c : objects(b.getJSONArray("chapters"))) words += c.optString("content").replaceAll("<[^>]*>", "").length();
        return ok().put("author", nickname(account)).put("current_words", String.valueOf(words))
                .put("target_words", b.optString("target_words", ""));
    }
}
