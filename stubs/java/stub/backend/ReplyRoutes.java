/*
 * Part of the backend stand-in (see BackendServer): quick-reply templates (快捷回复), their
 * collections and the search history. Tables (seed stubs/data/reply.json):
 *   reply_templates      {_id, title, template1..3, template_type 1 个人|2 科室|3 全院, label,
 *                         disease_code, disease_name, org_code, org_name, clinic_code, clinic_name,
 *                         created_by (doctor_id), createdAt, updatedAt (ms), __v}
 *   reply_collects       {_id, doctor_id, quick_reply_template_id, createdAt, updatedAt, __v}
 *   reply_search_history {_id, doctor_id, content, search_type, createdAt}
 * A doctor sees his own templates, his department's (type 2, same org and clinic) and his
 * hospital's (type 3, same org). Success codes in the body are the app's: 200; 201 uncollect; 204 delete.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.qcloud.tuicore.util.APPConst;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import static stub.backend.AccountRoutes.string;

public class ReplyRoutes implements Routes {
    /** Where the pictures of orders and AI summaries (image_list, pre_summary.pic_url) are served. */
    public static final String IMAGES = "/files/images/";
    /** A 2x2 blue PNG. */
    private static final byte[] PNG = png();
    private static final String[] FIELDS = {"title", "template1", "template2", "template3", "label",
            "disease_code", "disease_name", "org_code", "org_name", "clinic_code", "clinic_name"};

    private interface Handler {
        Res handle(Req req, JsonObject doctor, String me);
    }

    private static void add(Router router, String method, String path, Handler handler, Store store) {
        router.add(method, path, req -> {
            JsonObject doctor = AccountRoutes.doctor(store, req);
            return doctor == null ? Res.fail(401, "登录已失效") : handler.handle(req, doctor, string(doctor, "doctor_id"));
        });
    }

    @Override
    public void register(Router router, Store store) {
        // Every request under this path gets the same 2x2 PNG in this stub, whatever picture it
        // names, whereas the real backend returns the picture stored for that order or summary.
        router.add("GET", IMAGES, req -> new Res(200, PNG, "image/png"));

        add(router, "GET", APPConst.URL_QUICK_REPLY_SEARCH, (req, doctor, me) -> {
            String type = req.param("query_type");
            List<JsonObject> rows = templates(store, doctor, t -> "1".equals(type) ? me.equals(string(t, "created_by"))
                    : !"2".equals(type) || collect(store, me, string(t, "_id")) != null);
            return Res.ok(AccountRoutes.page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }, store);

        add(router, "GET", APPConst.URL_QUICK_REPLY_SEARCH_BY_TYPE, (req, doctor, me) -> {
            String word = value(req.param("search_title"));
            int size = req.intParam("pageSize", 5);
            List<JsonObject> all = templates(store, doctor, t -> true);
            JsonObject data = new JsonObject();
            data.add("templateList", first(all, t -> inTemplates(t, word), size));
            data.add("titleList", first(all, t -> string(t, "title").contains(word), size));
            data.add("diseaseList", names(names(all, "disease_name", word), 1, size));
            data.add("labelList", names(names(all, "label", word), 1, size));
            return Res.ok(data);
        }, store);

        add(router, "GET", APPConst.URL_QUICK_REPLY_SEARCH_MORE, (req, doctor, me) -> {
            String title = req.param("title"), template = req.param("template");
            String disease = req.param("disease_name"), label = req.param("label");
            List<JsonObject> rows = templates(store, doctor, t -> title != null ? string(t, "title").contains(title)
                    : template != null ? inTemplates(t, template)
                    : disease != null ? string(t, "disease_name").equals(disease)
                    : label != null && string(t, "label").equals(label));
            return Res.ok(AccountRoutes.page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }, store);

        add(router, "GET", APPConst.URL_QUICK_REPLY_SEARCH_MORE_DISEASE_LABEL, (req, doctor, me) -> {
            String field = req.param("disease_name") != null ? "disease_name" : "label";
            List<String> names = names(templates(store, doctor, t -> true), field, value(req.param(field)));
            JsonObject data = new JsonObject();
            data.addProperty("total", names.size());
            data.add("result", names(names, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
            return Res.ok(data);
        }, store);

        String template = APPConst.URL_QUICK_REPLY_TEMPLATE;
        add(router, "GET", template + "/", (req, doctor, me) -> {
            JsonObject row = store.find("reply_templates", "_id", req.tail);
            return row == null || !visible(row, doctor) ? Res.fail(404, "模板不存在") : Res.ok(out(store, row, me));
        }, store);
        add(router, "POST", template, (req, doctor, me) -> {
            Res invalid = invalid(req);
            if (invalid != null) {
                return invalid;
            }
            JsonObject row = new JsonObject();
            row.addProperty("_id", store.newId());
            row.addProperty("created_by", me);
            row.addProperty("createdAt", System.currentTimeMillis());
            row.addProperty("__v", 0);
            return Res.ok(200, "新建成功", store.insert("reply_templates", fill(row, req, doctor)));
        }, store);
        add(router, "PUT", template + "/", (req, doctor, me) -> {
            JsonObject row = own(store, req.tail, me);
            if (row == null) {
                return Res.fail(403, "只能修改本人创建的模板");
            }
            Res invalid = invalid(req);
            if (invalid != null) {
                return invalid;
            }
            fill(row, req, doctor);
            return Res.ok(200, "更新成功", "");
        }, store);
        add(router, "DELETE", template + "/", (req, doctor, me) -> {
            JsonObject row = own(store, req.tail, me);
            if (row == null) {
                return Res.fail(403, "只能删除本人创建的模板");
            }
            store.remove("reply_templates", row);
            store.all("reply_collects", c -> req.tail.equals(string(c, "quick_reply_template_id")))
                    .forEach(c -> store.remove("reply_collects", c));
            return Res.ok(204, "删除成功", row);
        }, store);

        String collect = APPConst.URL_COLLECT_REPLY_TEMPLATE;
        add(router, "POST", collect, (req, doctor, me) -> {
            String id = value(req.param("quick_reply_template_id"));
            JsonObject row = store.find("reply_templates", "_id", id);
            if (row == null || !visible(row, doctor)) {
                return Res.fail(404, "模板不存在");
            }
            if (collect(store, me, id) != null) {
                return Res.fail(400, "已收藏该模板");
            }
            JsonObject record = new JsonObject();
            record.addProperty("_id", store.newId());
            record.addProperty("doctor_id", me);
            record.addProperty("quick_reply_template_id", id);
            record.addProperty("createdAt", System.currentTimeMillis());
            record.add("updatedAt", record.get("createdAt"));
            record.addProperty("__v", 0);
            return Res.ok(200, "收藏成功", store.insert("reply_collects", record));
        }, store);
        add(router, "DELETE", collect + "/", (req, doctor, me) -> {
            JsonObject record = store.find("reply_collects", "_id", req.tail);
            if (record == null || !me.equals(string(record, "doctor_id"))) {
                return Res.fail(404, "收藏记录不存在");
            }
            store.remove("reply_collects", record);
            return Res.ok(201, "取消收藏成功", record);
        }, store);

        add(router, "GET", APPConst.URL_SEARCH_HISTORY, (req, doctor, me) -> {
            List<JsonObject> rows = history(store, me, value(req.param("search_type")));
            Collections.reverse(rows);
            return Res.ok(AccountRoutes.page(rows, req.intParam("pageCur", 1), req.intParam("pageSize", 20)));
        }, store);
        add(router, "POST", APPConst.URL_SEARCH_HISTORY, (req, doctor, me) -> {
            String content = value(req.param("content")).trim(), type = value(req.param("search_type"));
            if (content.isEmpty()) {
                return Res.fail(400, "搜索内容不能为空");
            }
            history(store, me, type).stream().filter(h -> content.equals(string(h, "content")))
                    .forEach(h -> store.remove("reply_search_history", h));
            JsonObject row = new JsonObject();
            row.addProperty("_id", store.newId());
            row.addProperty("doctor_id", me);
            row.addProperty("content", content);
            row.addProperty("search_type", type);
            row.addProperty("createdAt", System.currentTimeMillis());
            return Res.ok(store.insert("reply_search_history", row));
        }, store);
    }

    private static byte[] png() {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.getRaster().setPixels(0, 0, 2, 2, new int[]{32, 64, 96, 32, 64, 96, 32, 64, 96, 32, 64, 96});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    /** An error answer when the title, the first text or the range (1-3) is missing. */
    private static Res invalid(Req req) {
        if (value(req.param("title")).trim().isEmpty() || value(req.param("template1")).trim().isEmpty()) {
            return Res.fail(400, "模板标题和内容不能为空");
        }
        int type = req.intParam("template_type", 0);
        return type < 1 || type > 3 ? Res.fail(400, "模板类型无效") : null;
    }

    /** Sets the fields the app sends; the doctor's org and clinic where none are sent. */
    private static JsonObject fill(JsonObject row, Req req, JsonObject doctor) {
        for (String field : FIELDS) {
            String sent = value(req.param(field)).trim();
            row.addProperty(field, sent.isEmpty() && field.matches("org_.*|clinic_.*") ? string(doctor, field) : sent);
        }
        row.addProperty("template_type", req.intParam("template_type", 0));
        row.addProperty("updatedAt", System.currentTimeMillis());
        return row;
    }

    private static boolean visible(JsonObject t, JsonObject doctor) {
        boolean org = string(t, "org_code").equals(string(doctor, "org_code"));
        switch (string(t, "template_type")) {
            case "1": return string(t, "created_by").equals(string(doctor, "doctor_id"));
            case "2": return org && string(t, "clinic_code").equals(string(doctor, "clinic_code"));
            case "3": return org;
            default: return false;
        }
    }

    /** The doctor's visible templates that pass the filter, newest first, as the app reads them. */
    private static List<JsonObject> templates(Store store, JsonObject doctor, Predicate<JsonObject> filter) {
        String me = string(doctor, "doctor_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : store.all("reply_templates", t -> visible(t, doctor) && filter.test(t))) {
            rows.add(out(store, t, me));
        }
        rows.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        return rows;
    }

    private static JsonObject out(Store store, JsonObject t, String me) {
        JsonObject row = t.deepCopy();
        JsonObject collect = collect(store, me, string(t, "_id"));
        row.addProperty("is_self_create", me.equals(string(t, "created_by")));
        row.addProperty("is_collect", collect != null);
        row.addProperty("quick_reply_tem_collect_id", collect == null ? null : string(collect, "_id"));
        return row;
    }

    private static JsonObject own(Store store, String id, String me) {
        JsonObject row = store.find("reply_templates", "_id", id);
        return row != null && me.equals(string(row, "created_by")) ? row : null;
    }

    private static JsonObject collect(Store store, String me, String templateId) {
        List<JsonObject> rows = store.all("reply_collects", c -> me.equals(string(c, "doctor_id"))
                && templateId.equals(string(c, "quick_reply_template_id")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<JsonObject> history(Store store, String me, String type) {
        return store.all("reply_search_history", h -> me.equals(string(h, "doctor_id")) && type.equals(string(h, "search_type")));
    }

    private static boolean inTemplates(JsonObject t, String word) {
        return string(t, "template1").contains(word) || string(t, "template2").contains(word) || string(t, "template3").contains(word);
    }

    private static JsonArray first(List<JsonObject> rows, Predicate<JsonObject> filter, int size) {
        JsonArray list = new JsonArray();
        rows.stream().filter(filter).limit(size).forEach(list::add);
        return list;
    }

    /** The distinct non-empty values of a field that contain the word. */
    private static List<String> names(List<JsonObject> rows, String field, String word) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        rows.stream().map(t -> string(t, field)).filter(n -> !n.isEmpty() && n.contains(word)).forEach(names::add);
        return new ArrayList<>(names);
    }

    private static JsonArray names(List<String> names, int pageCur, int pageSize) {
        JsonArray list = new JsonArray();
        names.stream().skip(Math.max(0, (pageCur - 1) * pageSize)).limit(pageSize).forEach(list::add);
        return list;
    }
}
