/*
 * Stand-in for the personalization service: per-user favorites, playlists, ratings, watch history,
 * hidden recommendations and profile, kept in memory and keyed by the user's sign-in token;
 * recommendations are catalog programs sharing categories with what the user liked or watched.
 */
package com.garlavo.stub.backend;

import com.garlavo.stub.backend.StubBackend.Call;
import com.garlavo.stub.backend.StubBackend.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.garlavo.stub.backend.StubBackend.map;

@SuppressWarnings("unchecked")
final class Personalization {

    private final Catalog catalog;
    /** user e-mail -> kind ("favorite", "rating", "watchhistory", "hidden", "playlist:<name>") -> records in order. */
    private final Map<Object, Map<String, List<Map<String, Object>>>> store = new HashMap<>();
    private final Map<Object, Map<String, Object>> profiles = new HashMap<>();

    Personalization(Catalog catalog) {
        this.catalog = catalog;
    }

    synchronized Reply handle(String op, Call call, Map<String, Object> user) {
        if (user == null) {
            return Reply.json(200, map("result", "unauthorized"));
        }
        Object who = user.get("email");
        String type = call.param("type");
        String name = call.param("name");
        String kind = op.startsWith("/recommended/") ? "hidden" : op.startsWith("/playlist/") ? "playlist:" + name : op.substring(1, Math.max(1, op.lastIndexOf('/')));
        List<String> ids = split(call.param("ids") != null ? call.param("ids") : call.param("id"));
        switch (op) {
            case "/favorite/set": case "/rating/set": case "/watchhistory/set": case "/playlist/set": case "/recommended/hide":
                for (String id : ids) {
                    remove(records(who, kind), type, id);
                    Map<String, Object> record = map("id", id, "type", type, "lastUpdated", System.currentTimeMillis());
                    if (call.param("rating") != null) {
                        record.put("rating", call.param("rating"));
                    }
                    if (call.param("position") != null) {
                        record.put("position", call.param("position"));
                    }
                    if (call.param("completed") != null) {
                        record.put("completed", "true".equals(call.param("completed")) ? 1 : 0);
                    }
                    records(who, kind).add(record);
                }
                return success(map());
            case "/favorite/delete": case "/rating/delete": case "/watchhistory/delete": case "/playlist/delete": case "/recommended/show":
                for (String id : ids) {
                    remove(records(who, kind), type, id);
                }
                return success(map());
            case "/favorite/order": case "/playlist/order":
                List<Map<String, Object>> ordered = new ArrayList<>();
                for (String typeId : split(call.param("type-ids"))) {
                    String[] parts = typeId.split("-", 2);
                    ordered.addAll(remove(records(who, kind), parts[0], parts.length > 1 ? parts[1] : ""));
                }
                records(who, kind).addAll(0, ordered);
                return success(map());
            case "/favorite/list": case "/rating/list": case "/watchhistory/list":
                List<Map<String, Object>> listed = new ArrayList<>();
                for (Map<String, Object> record : records(who, kind)) {
                    if (type == null || type.equals(record.get("type"))) {
                        listed.add(record);
                    }
                }
                return success(page("contents", listed, call));
            case "/playlist/get":
                return success(map("contents", records(who, kind)));
            case "/playlist/list":
                List<String> playlists = new ArrayList<>();
                for (Map.Entry<String, List<Map<String, Object>>> entry : kinds(who).entrySet()) {
                    if (entry.getKey().startsWith("playlist:") && !entry.getValue().isEmpty()) {
                        playlists.add(entry.getKey().substring("playlist:".length()));
                    }
                }
                return success(map("playlists", playlists));
            case "/rating/score":
                List<String> scores = new ArrayList<>();
                for (String id : ids) {
                    String score = averageRating(id, 0, Long.MAX_VALUE);
                    scores.add(score != null ? score : "0");
                }
                return Reply.json(200, scores);
            case "/rating/contentscore":
                long from = Long.parseLong(call.param("startTime"));
                long to = call.param("endTime") != null ? Long.parseLong(call.param("endTime")) : Long.MAX_VALUE;
                Map<String, Object> byContent = new LinkedHashMap<>();
                for (Map<String, List<Map<String, Object>>> kinds : store.values()) {
                    for (Map<String, Object> record : kinds.getOrDefault("rating", Collections.<Map<String, Object>>emptyList())) {
                        byContent.put((String) record.get("id"), averageRating((String) record.get("id"), from, to));
                    }
                }
                byContent.values().removeAll(Collections.singleton(null));
                return Reply.json(200, byContent);
            case "/recommended/list":
                return success(page("contentIDs", recommended(who), call));
            case "/recommended/analyze":
                List<Object> reasons = new ArrayList<>();
                for (String id : ids) {
                    Map<String, Object> program = catalog.find("programs", "id", id);
                    for (Map<String, Object> liked : liked(who)) {
                        Map<String, Object> other = catalog.find("programs", "id", (String) liked.get("id"));
                        int shared = program == null || other == null ? 0 : sharedCategories(program, other);
                        if (shared > 0) {
                            reasons.add(map("key", liked.get("id"), "value", String.valueOf(shared),
                                    "detail", map("mahoutUser", who, "viewhistory", liked.get("id"))));
                        }
                    }
                }
                return Reply.json(200, reasons);
            case "/content/list":
                List<Object> contents = new ArrayList<>();
                List<String> recommended = recommended(who);
                for (String id : ids) {
                    Map<String, Object> content = map("id", id, "type", type,
                            "favorite", !find(records(who, "favorite"), type, id).isEmpty(), "recommended", recommended.contains(id));
                    for (Map<String, Object> rating : find(records(who, "rating"), type, id)) {
                        content.put("rating", rating.get("rating"));
                    }
                    for (Map<String, Object> watched : find(records(who, "watchhistory"), type, id)) {
                        content.put("watchHistory", map("position", watched.get("position"), "completed", watched.get("completed")));
                    }
                    contents.add(content);
                }
                return success(map("contents", contents));
            case "/user/set":
                Map<String, Object> profile = profiles.computeIfAbsent(who, k -> new LinkedHashMap<String, Object>());
                for (String field : Arrays.asList("id", "name", "job", "age")) {
                    if (call.param(field) != null) {
                        profile.put(field, call.param(field));
                    }
                }
                return success(map());
            case "/user/get":
                return success(new LinkedHashMap<>(profiles.getOrDefault(who, map())));
            default:
                return Reply.json(404, map("result", "notfound"));
        }
    }

    private Map<String, List<Map<String, Object>>> kinds(Object who) {
        return store.computeIfAbsent(who, k -> new LinkedHashMap<String, List<Map<String, Object>>>());
    }

    private List<Map<String, Object>> records(Object who, String kind) {
        return kinds(who).computeIfAbsent(kind, k -> new ArrayList<Map<String, Object>>());
    }

    private static List<Map<String, Object>> find(List<Map<String, Object>> records, String type, String id) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : records) {
            if (id.equals(record.get("id")) && (type == null || type.equals(record.get("type")))) {
                found.add(record);
            }
        }
        return found;
    }

    private static List<Map<String, Object>> remove(List<Map<String, Object>> records, String type, String id) {
        List<Map<String, Object>> removed = find(records, type, id);
        records.removeAll(removed);
        return removed;
    }

    /** Average of every user's rating of the content within the time window, null when unrated. */
    private String averageRating(String id, long from, long to) {
        double sum = 0;
        int count = 0;
        for (Map<String, List<Map<String, Object>>> kinds : store.values()) {
            for (Map<String, Object> record : kinds.getOrDefault("rating", Collections.<Map<String, Object>>emptyList())) {
                long at = (Long) record.get("lastUpdated");
                if (id.equals(record.get("id")) && at >= from && at <= to) {
                    sum += Double.parseDouble((String) record.get("rating"));
                    count++;
                }
            }
        }
        return count == 0 ? null : String.valueOf(sum / count);
    }

    private List<Map<String, Object>> liked(Object who) {
        List<Map<String, Object>> liked = new ArrayList<>(records(who, "favorite"));
        liked.addAll(records(who, "watchhistory"));
        return liked;
    }

    /** Programs sharing categories with the user's favorites and watch history, most shared first. */
    private List<String> recommended(Object who) {
        final Map<String, Integer> score = new HashMap<>();
        List<Map<String, Object>> liked = liked(who);
        for (Map<String, Object> program : catalog.list("programs")) {
            String id = (String) program.get("id");
            if (!find(liked, null, id).isEmpty() || !find(records(who, "hidden"), null, id).isEmpty()) {
                continue;
            }
            for (Map<String, Object> record : liked) {
                Map<String, Object> other = catalog.find("programs", "id", (String) record.get("id"));
                if (other != null && sharedCategories(program, other) > 0) {
                    score.put(id, score.getOrDefault(id, 0) + sharedCategories(program, other));
                }
            }
        }
        List<String> ids = new ArrayList<>(score.keySet());
        Collections.sort(ids, (a, b) -> score.get(b) - score.get(a));
        return ids;
    }

    private static int sharedCategories(Map<String, Object> a, Map<String, Object> b) {
        int shared = 0;
        for (String seoName : Catalog.strings(a.get("categorySeoNames"))) {
            shared += Catalog.strings(b.get("categorySeoNames")).contains(seoName) ? 1 : 0;
        }
        return shared;
    }

    private static List<String> split(String joined) {
        return joined == null ? Collections.<String>emptyList() : Arrays.asList(joined.split(","));
    }

    private static Map<String, Object> page(String key, List<?> items, Call call) {
        Map<String, Object> page = Catalog.page(items, call);
        Map<String, Object> paging = (Map<String, Object>) page.get("paging");
        return map(key, page.get("programs"), "paging", map("count", paging.get("count"),
                "pageNumber", paging.get("pageNumber"), "totalPage", paging.get("totalPages")));
    }

    private static Reply success(Map<String, Object> body) {
        body.put("result", "success");
        return Reply.json(200, body);
    }
}
