// Stand-in server for the app's tests and start runner: articles and their page, reads, heat,
// comments with replies and likes (on articles, topics, magazine pages; replies to and likes of
// community posts too), a magazine's heat and related issues, my comments, collect, report,
// user lists (likers, topic followers, an article's recommenders), polls and hot
// articles (HttpHelper getNews, reportRead, heat, getCommentList, commitComment, getComments,
// subLike, getMyCommentlist, collect, getUserList, getVote, commitVote, getHotArticle,
// getMagazineModel; URL_TOPIC_REPORT), from data/article.json and the items of data/feed.json.
package viva.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory store behind the article, comment, poll and collect endpoints; comments are seeded
 * from article.json at register and then change only here. Handlers that touch comment lists or
 * heat lock on this instance, while likes and community-post replies lock on the community.json
 * object instead.
 */
public class ArticleApi implements Area {
    static final String PAGE = "wap.reader.example";
    /**
     * Holds the instance that registered last; query() reaches it by reflection.
     */
    private static ArticleApi current;
    private StubServer server;
    /**
     * Maps a commented object's id (an article, topic, issue or page) to its top-level comments;
     * replies sit nested in each comment's "replies" array, not in these lists.
     */
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    /**
     * Heat added through /article/heat, summed per id; news() and magazine() add it to what they
     * report as "hot".
     */
    private final Map<String, Long> heat = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    /** The users' collections ("stypeId-id"), also kept in the user as "collects". */
    private final Map<String, JsonArray> collects = new HashMap<>();
    /**
     * Gives new comments the ids "c1", "c2" and so on; commit() takes the number before any check,
     * so a rejected commit still uses one up and ids can skip.
     */
    private int nextComment = 1;

    @Override
    public void register(StubServer s) {
        // The server must be stored before data() on the next lines, which reads through it.
        server = s;
        current = this;
        for (JsonElement c : data().getAsJsonArray("comments")) {
            // The copy takes later likes and replies, so the JsonObject handed out by server.data
            // stays as loaded.
            JsonObject o = c.getAsJsonObject().deepCopy();
            list(Json.str(o, "obj")).add(o);
        }
        s.on(CoreApi.API, "/article/news", r -> {
            JsonObject item = item(r.get("id"));
            // Both the id and the type must match: an item whose stypeid is "1" asked for with
            // type=2 gives the error.
            return item == null || !r.get("type").equals(Json.str(item, "stypeid")) ? Reply.error(-1, "文章不存在")
                    : Reply.ok(news(item));
        });
        s.on(PAGE, "/article/*", r -> {
            // "/article/42.html" becomes "42"; replaceFirst also drops anything after ".html".
            String id = r.path.substring("/article/".length()).replaceFirst("\\.html.*", "");
            JsonObject item = item(id);
            return item == null ? Reply.status(404) : Reply.bytes("text/html; charset=utf-8", ("<html><body><h1>"
                    + Json.str(item, "title") + "</h1><p>" + Json.str(item, "desc") + "</p><img src=\"" + Json.str(item, "img")
                    + "\" onclick=\"imgInfo({index:0,src:'" + Json.str(item, "img") + "'})\"></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        // Only checks that the item exists; no read is recorded.
        s.on(CoreApi.API, "/article/read", r -> item(r.get("id")) == null ? Reply.error(-1, "文章不存在") : Reply.ok(""));
        s.on(CoreApi.API, "/article/heat", r -> {
            // exists() accepts topics, issues and magazine pages as well as feed items; a missing
            // count defaults to 0 and is rejected.
            if (!exists(r.get("id")) || r.getInt("count", 0) <= 0) {
                return Reply.error(-1, "参数错误");
            }
            synchronized (this) {
                // Counts add up: calls with count 3 and then 5 on one id leave 8.
                heat.merge(r.get("id"), (long) r.getInt("count", 0), Long::sum);
            }
            return Reply.ok("");
        });
        s.on(CoreApi.API, "/comment/list", this::commentList);
        s.on(CoreApi.API, "/comment/commit", r -> withUser(r, u -> commit(r, u)));
        s.on(CoreApi.API, "/comment/replies", r -> {
            // A comment with this id wins; only when none exists are the community post's comments
            // returned as its replies.
            JsonObject c = comment(r.get("id")), post = post(r.get("id"));
            if (c == null && post != null) {
                synchronized (community()) {
                    // The reply list is copied while the lock is held, so it is taken as one
                    // consistent snapshot.
                    JsonArray all = Json.arr(post, "comments").deepCopy();
                    return Reply.ok(Json.obj("commentCount", all.size(), "commentList", all));
                }
            }
            return c == null ? Reply.error(-1, "评论不存在") : Reply.ok(replies(c));
        });
        // a magazine issue as the reader's page ends show it: its heat and the brand's other issues
        s.on(CoreApi.API, "/article/magazine", r -> {
            JsonObject issue = issue(r.get("magid"));
            return issue == null ? Reply.error(-7001, "杂志不存在") : Reply.ok(magazine(issue));
        });
        s.on(CoreApi.API, "/comment/like", r -> withUser(r, u -> {
            // A like goes to the comment of this id, else to the community post of this id.
            JsonObject c = commentOrPost(r.get("id"));
            if (c == null) {
                return Reply.error(-1, "评论不存在");
            }
            synchronized (community()) {
                JsonArray likes = Json.arr(c, "likes");
                // Each uid can like once; a second like gives -1608 and leaves the list unchanged.
                if (likes.contains(u.get("uid"))) {
                    return Reply.error(-1608, "已经赞过了");
                }
                likes.add(u.get("uid"));
            }
            return Reply.ok("");
        }));
        s.on(CoreApi.API, "/comment/mine", r -> withUser(r, u -> {
            JsonArray mine = new JsonArray();
            // Walks every object's comments, but keeps only the user's comments on feed items;
            // comments on topics or issues have no item and are left out.
            for (List<JsonObject> l : comments.values()) {
                for (JsonObject c : l) {
                    JsonObject it = item(Json.str(c, "obj"));
                    if (Json.num(c, "uid") == Json.num(u, "uid") && it != null) {
                        mine.add(Json.obj("nickName", c.get("nickName"), "createdAt", c.get("createdAt"),
                                "content", c.get("content"), "title", it.get("title"), "type", c.get("type"),
                                "url", c.get("obj"), "mag_actile_id", "", "sname", it.get("source"), "tagId", ""));
                    }
                }
            }
            return Reply.ok(Json.obj("list", mine));
        }));
        s.on(CoreApi.API, "/collect/commit", r -> withUser(r, u -> {
            // The map entry and the user's own "collects" hold one and the same JsonArray, so
            // holds() sees the user's changes.
            JsonArray collects = Json.arr(u, "collects");
            this.collects.put(Json.str(u, "uid"), collects);
            for (String one : r.get("collect").split(",")) {
                // stypeId-id=0 collects, =1 removes, then _tagId
                String[] f = one.split("=");
                if (f.length == 2 && f[0].contains("-")) {
                    JsonElement key = Json.tree(f[0]);
                    // Removing before adding keeps each key at most once when it is collected
                    // again.
                    collects.remove(key);
                    if (f[1].startsWith("0")) {
                        collects.add(key);
                    }
                }
            }
            return Reply.ok("");
        }));
        s.on(CoreApi.API, "/report", r -> withUser(r, u -> {
            // A reason must be given and be positive.
            if (r.getInt("reason", 0) <= 0) {
                return Reply.error(-1, "请选择举报原因");
            }
            // commentId and objectId are joined with no separator between them, which is why
            // holds() documents that part as commentId|objectId.
            reports.add(r.get("type") + ":" + r.get("commentId") + r.get("objectId") + ":" + r.get("secondCommentId") + ":" + r.get("reason"));
            return Reply.ok("");
        }));
        // Any ot above 0 (an older page) gets an empty list, so every list fits in one page.
        s.on(CoreApi.API, "/community/userlist", r -> Reply.ok(Json.obj("oldTimestamp", 0, "newTimestamp", 0,
                "list", r.getLong("ot", 0) > 0 ? new JsonArray() : userList(r))));
        // Passing null options only reads the poll and counts nothing.
        s.on(CoreApi.API, "/vote/detail", r -> withUser(r, u -> vote(r.get("id"), u, null)));
        s.on(CoreApi.API, "/vote/commit", r -> withUser(r, u -> vote(r.get("id"), u, r.get("options"))));
        s.on(CoreApi.API, "/feed/hot", r -> {
            JsonArray blocks = new JsonArray();
            // Each hot id becomes a block of its own holding that one item, with its template as
            // the block's templet.
            for (JsonElement id : data().getAsJsonArray("hot")) {
                JsonObject it = item(id.getAsString());
                JsonArray one = new JsonArray();
                one.add(it);
                blocks.add(Json.obj("id", it.get("id"), "templet", it.get("template"), "items", one));
            }
            return Reply.ok(Json.obj("id", 0, "type", 0, "status", 0, "timestamp", System.currentTimeMillis(),
                    "count", blocks.size(), "feedlist", blocks));
        });
    }

    private JsonObject data() {
        return server.data("article.json").getAsJsonObject();
    }


    private Reply withUser(Req r, Users.UserRoute route) throws Exception {
        return server.users().withUser(r, this, route);
    }

    /** Whether id names what takes comments and heat: an article, a topic, a magazine issue or one of its pages. */
    private boolean exists(String id) {
        // Checked in order: feed items, then issues, then topics, then the page and article ids
        // inside each issue's package manifest on disk.
        if (item(id) != null || issue(id) != null) {
            return true;
        }
        JsonObject topics = server.data("topic.json").getAsJsonObject();
        synchronized (topics) {
            for (JsonElement t : topics.getAsJsonArray("topics")) {
                if (Json.str(t.getAsJsonObject(), "id").equals(id)) {
                    return true;
                }
            }
        }
        for (JsonElement e : server.data("magazine.json").getAsJsonObject().getAsJsonArray("issues")) {
            // the package's manifest: vmag.json pages or x2.json articles, each with its id
            java.io.File dir = Json.file("mag/" + Json.str(e.getAsJsonObject(), "url").replaceFirst(".*/mag/pkg/", ""));
            for (String name : new String[] {"vmag.json", "x2.json"}) {
                if (new java.io.File(dir, name).isFile()) {
                    JsonObject manifest = Json.load("mag/" + dir.getName() + "/" + name).getAsJsonObject();
                    // vmag.json lists its entries under "pages", and x2.json lists them under
                    // "articles".
                    for (JsonElement page : Json.arr(manifest, name.equals("vmag.json") ? "pages" : "articles")) {
                        if (Json.str(page.getAsJsonObject(), "id").equals(id)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private JsonObject issue(String id) {
        for (JsonElement e : server.data("magazine.json").getAsJsonObject().getAsJsonArray("issues")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized JsonObject magazine(JsonObject issue) {
        String id = Json.str(issue, "id");
        JsonArray relative = new JsonArray();
        JsonArray issues = server.data("magazine.json").getAsJsonObject().getAsJsonArray("issues");
        // Walks the issues from the last one back, so later-listed issues come first: with A, B
        // and C of one brand, asking for B gives [C, A].
        for (int i = issues.size() - 1; i >= 0; i--) {
            JsonObject o = issues.get(i).getAsJsonObject();
            if (!Json.str(o, "id").equals(id) && Json.num(o, "brandid") == Json.num(issue, "brandid")) {
                relative.add(Json.obj("id", Json.str(o, "id"), "type", Json.str(o, "type"), "url", Json.str(o, "id"),
                        "title", Json.str(o, "brandname") + " " + Json.str(o, "caption"), "img", o.get("img")));
            }
        }
        // Unlike news(), hot is only the heat added here, because the issue has no base hot of its
        // own.
        return Json.obj("newsMeta", Json.obj("id", id, "type", Json.str(issue, "type"),
                        "title", Json.str(issue, "brandname") + " " + Json.str(issue, "caption"), "img", issue.get("img")),
                "hot", heat.getOrDefault(id, 0L), "category", 1, "relativeLatest", relative, "relativeHotest", new JsonArray());
    }

    private JsonObject community() {
        return server.data("community.json").getAsJsonObject();
    }

    /** The community post of this id (its comments are its replies), or null. */
    private JsonObject post(String id) {
        synchronized (community()) {
            // Scans under the community lock because likes and replies change posts under the same
            // lock.
            for (JsonElement e : community().getAsJsonArray("posts")) {
                if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The comment of this id, else the community post of this id (both take likes), or null. */
    private JsonObject commentOrPost(String id) {
        JsonObject c = comment(id);
        return c != null ? c : post(id);
    }

    /** The feed item of this id (an article's title, picture and source), or null. */
    private JsonObject item(String id) {
        for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
            if (Json.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized JsonObject news(JsonObject item) {
        String id = Json.str(item, "id");
        JsonArray relative = new JsonArray();
        // a gallery's pictures, else the item's own
        JsonArray gallery = Json.arr(item.deepCopy(), "gallery");
        if (gallery.size() == 0) {
            gallery.add(Json.obj("img", item.get("img"), "desc", item.get("desc")));
        }
        for (JsonElement e : server.data("feed.json").getAsJsonObject().getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            // Up to three other items of the same "ch", in feed order.
            if (relative.size() < 3 && !Json.str(o, "id").equals(id) && Json.str(o, "ch").equals(Json.str(item, "ch"))) {
                relative.add(Json.obj("id", Json.str(o, "id"), "type", "1", "title", o.get("title"), "img", o.get("img")));
            }
        }
        return Json.obj("newsMeta", Json.obj("id", id, "type", Json.str(item, "stypeid"), "title", item.get("title"),
                        "url", "http://" + PAGE + "/article/" + id + ".html", "img", item.get("img"),
                        "time", item.get("time"), "source", item.get("source")), "priurl", Json.str(item, "priurl"),
                "hot", Json.num(item, "hot") + heat.getOrDefault(id, 0L), "category", 1, "relativeLatest", relative,
                "relativeHotest", new JsonArray(), "galleryList", gallery);
    }

    private List<JsonObject> list(String obj) {
        // Creates the list on first use, so even reading comments for an unknown id leaves an
        // empty entry.
        return comments.computeIfAbsent(obj, k -> new ArrayList<>());
    }

    /**
     * Searches only top-level comments; a reply has a communityCommentId rather than an id, so it
     * is never found here.
     */
    private JsonObject comment(String id) {
        for (List<JsonObject> l : comments.values()) {
            for (JsonObject c : l) {
                if (Json.str(c, "id").equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Hot (commenttype 3, a topic's 5): the most liked, liked at least once; else all, newest first; from start, end at most. */
    private synchronized Reply commentList(Req r) {
        JsonObject me = server.users().of(r);
        List<JsonObject> all = new ArrayList<>(list(r.get("id")));
        int type = r.getInt("commenttype", 4);
        boolean hot = type == 3 || type == 5;
        // Likes 0, 2 and 5 give [5, 2]; unliked comments are dropped only from the hot list.
        if (hot) {
            all.removeIf(c -> Json.arr(c, "likes").size() == 0);
            all.sort((a, b) -> Json.arr(b, "likes").size() - Json.arr(a, "likes").size());
        } else {
            all.sort((a, b) -> Long.compare(Json.num(b, "createdAt"), Json.num(a, "createdAt")));
        }
        int start = Math.min(r.getInt("start", 0), all.size());
        // "end" is a count, not an index: start=20 with end=20 gives comments 20 to 39, clipped to
        // what exists.
        int end = Math.min(start + r.getInt("end", 20), all.size());
        JsonArray items = new JsonArray();
        for (JsonObject c : all.subList(start, end)) {
            items.add(show(c, me));
        }
        // commentCount is every comment on the object, whatever the filter or page.
        return Reply.ok(Json.obj("commentCount", list(r.get("id")).size(), "items", items));
    }

    /** A comment as the app reads it (CommentListNewModelItem). */
    private JsonObject show(JsonObject c, JsonObject me) {
        JsonArray likers = new JsonArray();
        for (JsonElement uid : Json.arr(c, "likes")) {
            likers.add(Json.obj("uid", uid, "headIcon", person(uid.getAsInt()).get("headIcon"), "status", 1));
        }
        return Json.obj("id", c.get("id"), "content", c.get("content"), "createdAt", c.get("createdAt"), "stamp", 0,
                "commentObject", Json.obj("communityMessageId", c.get("id"), "objectId", c.get("obj"), "content", c.get("content")),
                "communityUser", Json.obj("uid", c.get("uid"), "nickName", c.get("nickName"), "headIcon",
                        person((int) Json.num(c, "uid")).get("headIcon"), "lvl", 1, "status", 1, "title", "", "goods", new JsonArray()),
                "likeInfo", Json.obj("likeCount", likers.size(), "liked", me != null && Json.arr(c, "likes").contains(me.get("uid")),
                        "likeUserList", likers),
                "communityCommentInfo", replies(c), "replyCommentVo", new JsonObject());
    }

    private JsonObject replies(JsonObject c) {
        // Returns the comment's own replies array, not a copy.
        return Json.obj("commentCount", Json.arr(c, "replies").size(), "commentList", Json.arr(c, "replies"));
    }

    /**
     * type 1 the followers of topic objid, 2 the likers of comment or community post objid, 3 the
     * friends (the users the viewer follows) who recommend article objid, 4 its other recommenders.
     */
    private synchronized JsonArray userList(Req r) {
        // Without a type, the likers list (type 2) is given.
        int type = r.getInt("type", 2);
        JsonArray uids = new JsonArray();
        if (type == 1) {
            JsonObject topics = server.data("topic.json").getAsJsonObject();
            synchronized (topics) {
                for (JsonElement t : topics.getAsJsonArray("topics")) {
                    if (Json.str(t.getAsJsonObject(), "id").equals(r.get("objid"))) {
                        // Appends the followers of every topic with that id.
                        uids.addAll(Json.arr(t.getAsJsonObject(), "followers"));
                    }
                }
            }
        } else if (type == 2) {
            // The comment or post is looked up before the lock; only the read of its likes runs
            // inside it.
            JsonObject c = commentOrPost(r.get("objid"));
            synchronized (community()) {
                uids.addAll(c == null ? new JsonArray() : Json.arr(c, "likes"));
            }
        } else {
            // Types 3 and 4 both start from every recommender of objid; the filter below splits
            // them.
            JsonElement by = data().getAsJsonObject("recommends").get(r.get("objid"));
            uids.addAll(by == null ? new JsonArray() : by.getAsJsonArray());
        }
        JsonObject me = server.users().of(r);
        JsonArray follows = me == null ? new JsonArray() : Json.arr(me, "follows");
        JsonArray list = new JsonArray();
        for (JsonElement uid : uids) {
            // With recommenders [5, 6] and a viewer who follows [6], type 3 keeps [6] and type 4
            // keeps [5]. With no viewer, type 3 is empty and type 4 keeps all.
            if (type < 3 || follows.contains(uid) == (type == 3)) {
                JsonObject p = person(uid.getAsInt());
                p.addProperty("friends", follows.contains(uid) ? 1 : 0);
                list.add(p);
            }
        }
        return list;
    }

    /** The account of uid as a user-list row. */
    private JsonObject person(int uid) {
        JsonObject account = server.users().byUid(uid);
        if (account != null) {
            return CommunityApi.user(account);
        }
        // A uid without an account still gets a row, with a made-up nickname and the default head
        // icon.
        return Json.obj("uid", uid, "nickName", "用户" + uid, "lvl", 1, "headIcon", "http://static.example/img/head.png",
                "goods", new JsonArray(), "title", "", "status", 1, "friends", 0);
    }

    /** Grade 1 comments on the article id; 2 answers comment id; 3 answers one of its replies (replyid). */
    private Reply commit(Req r, JsonObject u) {
        // Trimmed first, so content made only of spaces is rejected.
        String content = r.get("content").trim();
        if (content.isEmpty()) {
            return Reply.error(-1, "评论内容不能为空");
        }
        int grade = r.getInt("grade", 1);
        String id = "c" + nextComment++;
        // Only a top-level comment needs its target to exist; it is stored under that id with the
        // request's type.
        if (grade == 1) {
            if (!exists(r.get("id"))) {
                return Reply.error(-1, "文章不存在");
            }
            list(r.get("id")).add(Json.obj("id", id, "obj", r.get("id"), "type", r.get("type"), "uid", u.get("uid"),
                    "nickName", u.get("nickName"), "content", content, "createdAt", System.currentTimeMillis()));
            return Reply.ok(id);
        }
        // a reply to a comment, or to a community post (kept as the post's comments)
        JsonObject parent = comment(r.get("id")), post = parent == null ? post(r.get("id")) : null;
        if (parent == null && post == null) {
            return Reply.error(-1, "评论不存在");
        }
        // Any grade other than 1 lands here; replyUid and replyName are filled only for grade 3,
        // so grade 2 stores 0 and "".
        JsonObject reply = Json.obj("communityCommentId", id, "commentContent", content, "uid", u.get("uid"),
                "nickName", u.get("nickName"), "replyUid", grade == 3 ? r.getInt("replyuid", 0) : 0,
                "replyName", grade == 3 ? r.get("replyname") : "", "grade", grade);
        if (post != null) {
            synchronized (community()) {
                Json.arr(post, "comments").add(reply);
            }
        } else {
            Json.arr(parent, "replies").add(reply);
        }
        return Reply.ok(id);
    }

    /** A poll with its counts; options ("question:option,option;...") counts the user's answers once. */
    private Reply vote(String id, JsonObject u, String options) {
        JsonObject poll = null;
        // The loop does not stop at a match, so if two polls share an id the last one wins.
        for (JsonElement p : data().getAsJsonArray("votes")) {
            if (Json.str(p.getAsJsonObject(), "id").equals(id)) {
                poll = p.getAsJsonObject();
            }
        }
        if (poll == null) {
            return Reply.error(-1, "投票不存在");
        }
        JsonArray voters = Json.arr(poll, "voters");
        if (options != null) {
            // Each uid votes once; a second vote gives -1701 and counts nothing.
            if (voters.contains(u.get("uid"))) {
                return Reply.error(-1701, "已经投过票了");
            }
            // "q1:a,b;q2:c" adds one each to options a and b of q1 and to c of q2; a part without
            // exactly one colon, or an unknown id, is skipped.
            for (String answer : options.split(";")) {
                String[] qa = answer.split(":");
                for (JsonElement q : poll.getAsJsonArray("votes")) {
                    if (qa.length == 2 && Json.str(q.getAsJsonObject(), "id").equals(qa[0])) {
                        for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) {
                            for (String picked : qa[1].split(",")) {
                                if (Json.str(o.getAsJsonObject(), "id").equals(picked)) {
                                    o.getAsJsonObject().addProperty("count", Json.num(o.getAsJsonObject(), "count") + 1);
                                }
                            }
                        }
                    }
                }
            }
            // The poll's own count goes up once per voter, however many options they picked.
            voters.add(u.get("uid"));
            poll.addProperty("count", Json.num(poll, "count") + 1);
        }
        // Only the copy loses "voters", so the stored poll keeps them for the next check.
        JsonObject shown = poll.deepCopy();
        shown.remove("voters");
        shown.addProperty("voted", voters.contains(u.get("uid")) ? 1 : 0);
        return Reply.ok(shown);
    }

    /** What the server holds (tests): "reports" as "type:commentId|objectId:secondCommentId:reason", or "collects" of a uid. */
    private synchronized List<String> holds(String what, String uid) {
        List<String> list = new ArrayList<>();
        if (what.equals("reports")) {
            list.addAll(reports);
        } else {
            for (JsonElement e : collects.getOrDefault(uid, new JsonArray())) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** holds() of the server, which runs in the system class loader's copy of this class (see StubServer). */
    @SuppressWarnings("unchecked")
    public static List<String> query(String what, String uid) {
        try {
            // The class may be loaded by more than one loader; the running server lives in the
            // system loader's copy, so reading this loader's static current would miss it.
            Class<?> c = ClassLoader.getSystemClassLoader().loadClass(ArticleApi.class.getName());
            java.lang.reflect.Field f = c.getDeclaredField("current");
            f.setAccessible(true);
            java.lang.reflect.Method m = c.getDeclaredMethod("holds", String.class, String.class);
            m.setAccessible(true);
            // The cast works because List and String come from the bootstrap loader, which both
            // copies share; reflection failures become an IllegalStateException.
            return (List<String>) m.invoke(f.get(null), what, uid);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
