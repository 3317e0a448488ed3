/*
 * Stand-in for the NLS backend's catalog services (home, categories, search, related programs,
 * program and channel details, publish points): answers from stubs/backend-data/catalog.json.
 * Live-event times are offsets from the server's start, so their live state follows the clock.
 */
package com.garlavo.stub.backend;

import com.garlavo.stub.backend.StubBackend.Call;
import com.garlavo.stub.backend.StubBackend.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static com.garlavo.stub.backend.StubBackend.map;

@SuppressWarnings("unchecked")
final class Catalog {

    /** Data-file fields the server reads itself and does not send. */
    private static final List<String> INTERNAL = Arrays.asList("categorySeoNames", "countries", "startOffsetMinutes", "durationMinutes", "parent");

    private final Map<String, Object> data;
    private final String baseUrl;
    private final long startMillis = System.currentTimeMillis();

    Catalog(Object data, String baseUrl) {
        this.data = (Map<String, Object>) data;
        this.baseUrl = baseUrl;
    }

    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    Map<String, Object> find(String listKey, String field, String value) {
        for (Map<String, Object> item : list(listKey)) {
            if (value != null && value.equals(item.get(field))) {
                return item;
            }
        }
        return null;
    }

    static List<String> strings(Object value) {
        return value == null ? Collections.<String>emptyList() : (List<String>) value;
    }

    Reply home(boolean entitled) {
        Map<String, Object> home = (Map<String, Object>) data.get("home");
        List<Object> structure = new ArrayList<>();
        for (Map<String, Object> category : list("categories")) {
            if (category.get("parent") == null) {
                Map<String, Object> out = strip(category);
                out.put("subCategories", subCategories((String) category.get("seoName")));
                structure.add(out);
            }
        }
        return Reply.json(200, map("navigation", home.get("navigation"),
                "dynamicLead", leads(home.get("dynamicLead"), entitled),
                "categoryStructure", structure,
                "liveEvents", programsIn((String) home.get("liveCategory"), entitled)));
    }

    /** The menu feed, built from the home navigations. */
    Map<String, Object> menu() {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> navigation : (List<Map<String, Object>>) ((Map<String, Object>) data.get("home")).get("navigation")) {
            items.add(map("type", "menuitem", "id", navigation.get("seoName"), "title", navigation.get("name"),
                    "params", map("seoName", navigation.get("seoName"))));
        }
        return map("type", "menu", "id", "nl.menu.main", "items", items);
    }

    Reply category(String seoName, Call call, boolean entitled) {
        Map<String, Object> category = find("categories", "seoName", seoName);
        if (category == null) {
            return Reply.json(404, map("code", "notfound"));
        }
        List<Map<String, Object>> programs = programsIn(seoName, entitled);
        final String sort = call.param("sort");
        if (sort != null) {
            final boolean descending = sort.startsWith("-");
            final String field = descending ? sort.substring(1) : sort;
            Collections.sort(programs, (a, b) -> {
                int c = String.valueOf(a.get(field)).compareTo(String.valueOf(b.get(field)));
                return descending ? -c : c;
            });
        }
        Map<String, Object> out = strip(category);
        out.put("subCategories", subCategories(seoName));
        out.put("programCount", programs.size());
        out.put("dynamicLead", leads(category.get("dynamicLead"), entitled));
        out.putAll(page(programs, call));
        return Reply.json(200, out);
    }

    Reply search(Call call, boolean entitled) {
        String query = call.param("param") != null ? call.param("param") : call.param("s");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> program : list("programs")) {
            String text = (program.get("name") + " " + program.get("description") + " " + strings(program.get("tags"))).toLowerCase(Locale.US);
            boolean match = query != null;
            for (String word : query == null ? new String[0] : query.toLowerCase(Locale.US).split("\\s+")) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(program(program, entitled));
            }
        }
        return Reply.json(200, page(found, call));
    }

    Reply related(Call call, boolean entitled) {
        Map<String, Object> program = find("programs", "id", call.param("id"));
        if (program == null) {
            return Reply.json(404, map("code", "notfound"));
        }
        int count = call.intParam("count", 10);
        List<Object> byCategory = new ArrayList<>();
        List<Object> byKeyword = new ArrayList<>();
        for (Map<String, Object> other : list("programs")) {
            if (other == program) {
                continue;
            }
            if (shares(program.get("categorySeoNames"), other.get("categorySeoNames")) && byCategory.size() < count) {
                byCategory.add(program(other, entitled));
            }
            if (shares(program.get("tags"), other.get("tags")) && byKeyword.size() < count) {
                byKeyword.add(program(other, entitled));
            }
        }
        return Reply.json(200, map("relatedCategory", byCategory, "relatedKeyword", byKeyword));
    }

    Reply program(Call call, boolean entitled) {
        Map<String, Object> program = find("programs", "id", call.param("id"));
        if (program == null) {
            return Reply.json(404, map("code", "notfound"));
        }
        Map<String, Object> out = program(program, entitled);
        if ("true".equals(call.param("categories"))) {
            List<Object> categories = new ArrayList<>();
            for (String seoName : strings(program.get("categorySeoNames"))) {
                categories.add(strip(find("categories", "seoName", seoName)));
            }
            out.put("categories", categories);
        }
        return Reply.json(200, out);
    }

    Reply channel(Call call, boolean entitled) {
        Map<String, Object> channel = call.param("extid") != null
                ? find("channels", "extId", call.param("extid")) : find("channels", "id", call.param("id"));
        if (channel == null) {
            return Reply.json(404, map("code", "notfound"));
        }
        return Reply.json(200, withAccess(channel, entitled));
    }

    /** A stream URL for what the user may watch here; "failedgeo" or "noaccess" otherwise. */
    Reply publishPoint(Call call, boolean entitled) {
        String type = call.param("type");
        String key = call.param("extid") != null ? "extId" : "id";
        String id = call.param("extid") != null ? call.param("extid") : call.param("id");
        Map<String, Object> item = "video".equals(type) ? find("programs", key, id) : "channel".equals(type) ? find("channels", key, id) : null;
        if (item == null) {
            return Reply.json(200, map("code", "notfound"));
        }
        if (!allowedHere(item)) {
            Map<String, Object> out = map("code", "failedgeo");
            out.putAll((Map<String, Object>) data.get("geo"));
            return Reply.json(200, out);
        }
        if (isPaid(item) && !entitled) {
            return Reply.json(200, map("code", "noaccess"));
        }
        Map<String, Object> out = map("path", baseUrl + "/stream/" + type + "/" + item.get("id") + ".m3u8");
        if ("true".equals(call.param("drmtoken"))) {
            out.put("drmToken", UUID.randomUUID().toString());
        }
        return Reply.json(200, out);
    }

    /**
     * The playlist behind a publish point: a program with a runtime gets a VOD playlist of 10-second
     * segments as long as its runtime; a channel or live event a live window of three segments that
     * moves on with the clock. Segment names only count; the stand-in engine reads no samples.
     */
    Reply stream(String path) {
        String[] parts = path.split("/");
        String id = parts.length == 4 ? parts[3].replace(".m3u8", "") : null;
        Map<String, Object> item = parts.length != 4 ? null : "video".equals(parts[2]) ? find("programs", "id", id)
                : "channel".equals(parts[2]) ? find("channels", "id", id) : null;
        if (item == null) {
            return Reply.text(404, "text/plain", "not found");
        }
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        Object runtime = item.get("runtime");
        long first = 0;
        long count = 3;
        if (runtime != null) {
            long seconds = 0;
            for (String part : runtime.toString().split(":")) {
                seconds = seconds * 60 + Long.parseLong(part);
            }
            count = (seconds + 9) / 10;
            text.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        } else {
            first = (System.currentTimeMillis() - startMillis) / 10000;
        }
        text.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (long i = first; i < first + count; i++) {
            text.append("#EXTINF:10.0,\nsegment").append(i).append(".ts\n");
        }
        if (runtime != null) {
            text.append("#EXT-X-ENDLIST\n");
        }
        return Reply.text(200, "application/vnd.apple.mpegurl", text.toString());
    }

    private List<Object> subCategories(String seoName) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> category : list("categories")) {
            if (seoName.equals(category.get("parent"))) {
                result.add(strip(category));
            }
        }
        return result;
    }

    List<Map<String, Object>> programsIn(String seoName, boolean entitled) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> program : list("programs")) {
            if (strings(program.get("categorySeoNames")).contains(seoName)) {
                result.add(program(program, entitled));
            }
        }
        return result;
    }

    private List<Object> leads(Object leads, boolean entitled) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> lead : leads == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) leads) {
            Map<String, Object> out = new LinkedHashMap<>(lead);
            if (lead.get("program") != null) {
                out.put("program", program(find("programs", "id", (String) lead.get("program")), entitled));
            }
            if (lead.get("channel") != null) {
                out.put("channel", withAccess(find("channels", "id", (String) lead.get("channel")), entitled));
            }
            if (lead.get("category") != null) {
                out.put("category", strip(find("categories", "seoName", (String) lead.get("category"))));
            }
            result.add(out);
        }
        return result;
    }

    /** A program as the app reads it: dates and live state from now, access and blackout for this caller. */
    Map<String, Object> program(Map<String, Object> program, boolean entitled) {
        Map<String, Object> out = withAccess(program, entitled);
        Object offset = program.get("startOffsetMinutes");
        if (offset != null) {
            long begin = startMillis + ((Number) offset).longValue() * 60000L;
            long end = begin + ((Number) program.get("durationMinutes")).longValue() * 60000L;
            long now = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            out.put("beginDateTimeGMT", format.format(new Date(begin)));
            out.put("endDateTimeGMT", format.format(new Date(end)));
            out.put("liveState", now < begin ? 0 : now < end ? 1 : 2);
        }
        return out;
    }

    private Map<String, Object> withAccess(Map<String, Object> item, boolean entitled) {
        Map<String, Object> out = strip(item);
        out.put("noAccess", isPaid(item) && !entitled);
        if (!allowedHere(item)) {
            out.put("blackout", map("isDeny", true, "description", "Not available in " + ((Map<String, Object>) data.get("geo")).get("countryName")));
        }
        return out;
    }

    private static boolean isPaid(Map<String, Object> item) {
        Object type = item.get("purchaseTypeId");
        return type != null && !type.toString().isEmpty();
    }

    /** An item limited to some countries plays only where the stand-in places its callers (catalog "geo"). */
    private boolean allowedHere(Map<String, Object> item) {
        return item.get("countries") == null || strings(item.get("countries")).contains(((Map<String, Object>) data.get("geo")).get("country"));
    }

    private static boolean shares(Object a, Object b) {
        for (String value : strings(a)) {
            if (strings(b).contains(value)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> strip(Map<String, Object> item) {
        Map<String, Object> out = new LinkedHashMap<>(item);
        out.keySet().removeAll(INTERNAL);
        out.remove("dynamicLead");
        return out;
    }

    /** One page ("ps" items, page "pn" from 1) with the paging the app reads. */
    static Map<String, Object> page(List<?> items, Call call) {
        int size = Math.max(1, call.intParam("ps", 20));
        int number = Math.max(1, call.intParam("pn", 1));
        int from = Math.min(items.size(), (number - 1) * size);
        int totalPages = (items.size() + size - 1) / size;
        return map("programs", new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))),
                "paging", map("pageNumber", number, "totalPages", totalPages, "count", items.size()));
    }
}
