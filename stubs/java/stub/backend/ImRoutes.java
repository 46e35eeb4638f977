/*
 * Part of the backend stand-in (see BackendServer): the IM service behind the IM SDK stand-in
 * (com.tencent.imsdk.*), paths under "/im/". Every call names the caller as user_id.
 * Tables (seed stubs/data/im.json):
 *   im_groups      {group_id, name, consultation_no, owner}
 *   im_members     {group_id, user_id, nick_name, face_url, role "owner"|"member"}
 *   im_messages    {msg_id, seq, group_id | to_user, sender, nick_name, face_url, time (s),
 *                   elem_type "text"|"custom"|"image", text | data (JSON string) + description
 *                   | image_url (a path on this server, as ReplyRoutes.IMAGES)}
 *   im_conv_state  {user_id, conversation_id, read_seq, clear_seq, deleted_seq, pinned}
 *   im_pushes      {push_id, title, alert, group_id, registration_ids} (JPush notifications asked for)
 * A conversation id is "group_" + group id (a consultation_no also names its group) or "c2c_" + user.
 * Other routes fill the IM through createGroup, addMember and postMessage.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class ImRoutes implements Routes {
    private static final int MEMBER_PAGE = 50;

    @Override
    public void register(Router router, Store store) {
        router.add("POST", "/im/login", req -> empty(req.param("user_id"))
                ? Res.fail(70001, "user_id is empty") : Res.ok(user(req.param("user_id"))));

        router.add("GET", "/im/group/members", req -> {
            JsonObject group = group(store, req.param("group_id"));
            if (group == null) {
                return Res.fail(10010, "group not found: " + req.param("group_id"));
            }
            int filter = req.intParam("filter", 0);
            List<JsonObject> members = store.all("im_members", row -> str(group, "group_id").equals(str(row, "group_id"))
                    && (filter == 0 || (filter == 1) == "owner".equals(str(row, "role"))));
            int from = Math.max(0, req.intParam("next_seq", 0));
            int to = Math.min(members.size(), from + MEMBER_PAGE);
            JsonObject page = new JsonObject();
            JsonArray list = new JsonArray();
            members.subList(Math.min(from, to), to).forEach(list::add);
            page.add("members", list);
            page.addProperty("next_seq", to < members.size() ? to : 0);
            return Res.ok(page);
        });

        router.add("GET", "/im/conversations", req -> {
            List<JsonObject> all = conversations(store, req.param("user_id"));
            int from = Math.min(all.size(), Math.max(0, req.intParam("next_seq", 0)));
            int to = Math.min(all.size(), from + Math.max(1, req.intParam("count", 100)));
            JsonObject page = new JsonObject();
            JsonArray list = new JsonArray();
            all.subList(from, to).forEach(list::add);
            page.add("conversations", list);
            page.addProperty("next_seq", to);
            page.addProperty("is_finished", to >= all.size());
            return Res.ok(page);
        });

        router.add("GET", "/im/unread", req -> {
            long total = 0;
            for (JsonObject conversation : conversations(store, req.param("user_id"))) {
                total += conversation.get("unread_count").getAsLong();
            }
            return Res.ok(total);
        });

        router.add("POST", "/im/conversation/pin", req -> {
            state(store, req.param("user_id"), conversationId(store, req.param("conversation_id"))).addProperty("pinned", "true".equals(req.param("pinned")));
            return Res.ok(null);
        });

        router.add("POST", "/im/conversation/delete", req -> {
            String conversation = conversationId(store, req.param("conversation_id"));
            long last = lastSeq(store, req.param("user_id"), conversation);
            JsonObject state = state(store, req.param("user_id"), conversation);
            state.addProperty("deleted_seq", last);
            state.addProperty("clear_seq", last);
            return Res.ok(null);
        });

        router.add("POST", "/im/read", req -> {
            String conversation = conversationId(store, req.param("conversation_id"));
            state(store, req.param("user_id"), conversation).addProperty("read_seq", lastSeq(store, req.param("user_id"), conversation));
            return Res.ok(null);
        });

        router.add("POST", "/im/clear", req -> {
            String conversation = conversationId(store, req.param("conversation_id"));
            state(store, req.param("user_id"), conversation).addProperty("clear_seq", lastSeq(store, req.param("user_id"), conversation));
            return Res.ok(null);
        });

        router.add("GET", "/im/messages", req -> {
            String user = req.param("user_id");
            String conversation = conversationId(store, req.param("conversation_id"));
            long before = req.intParam("before_seq", 0);
            List<JsonObject> rows = visible(store, user, conversation);
            rows.removeIf(row -> before > 0 && num(row, "seq") >= before);
            int count = Math.max(1, req.intParam("count", 20));
            JsonArray list = new JsonArray();
            for (int i = rows.size() - 1; i >= 0 && list.size() < count; i--) {
                list.add(rows.get(i));
            }
            return Res.ok(list);
        });

        router.add("GET", "/im/messages/new", req -> {
            String user = req.param("user_id");
            long after = req.param("after_seq") == null ? Long.MAX_VALUE : Long.parseLong(req.param("after_seq"));
            Set<String> groups = new LinkedHashSet<>();
            store.all("im_members", row -> user.equals(str(row, "user_id"))).forEach(row -> groups.add(str(row, "group_id")));
            long max = 0;
            JsonArray list = new JsonArray();
            for (JsonObject row : store.all("im_messages", row -> true)) {
                max = Math.max(max, num(row, "seq"));
                boolean mine = row.has("group_id") ? groups.contains(str(row, "group_id"))
                        : user.equals(str(row, "to_user")) || user.equals(str(row, "sender"));
                if (mine && num(row, "seq") > after) {
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("max_seq", max);
            data.add("messages", list);
            return Res.ok(data);
        });

        router.add("POST", "/im/message/send", req -> {
            String user = req.param("user_id");
            String conversation = conversationId(store, req.param("conversation_id"));
            JsonObject row = new JsonObject();
            if (conversation != null && conversation.startsWith("group_")) {
                JsonObject group = group(store, conversation.substring(6));
                if (group == null) {
                    return Res.fail(10010, "group not found: " + conversation);
                }
                if (member(store, str(group, "group_id"), user) == null) {
                    return Res.fail(10007, "not a member of group " + str(group, "group_id"));
                }
                row.addProperty("group_id", str(group, "group_id"));
                // The doctor's first reply starts the consultation: "03" (waiting) becomes "04".
                JsonObject order = store.find("orders", "consultation_no", str(group, "consultation_no"));
                if (order != null && "03".equals(str(order, "status")) && user.equals("doctor_" + str(order, "doctor_id"))) {
                    order.addProperty("status", "04");
                }
            } else if (conversation != null && conversation.startsWith("c2c_")) {
                row.addProperty("to_user", conversation.substring(4));
            } else {
                return Res.fail(6017, "bad conversation_id: " + conversation);
            }
            String type = "custom".equals(req.param("elem_type")) ? "custom" : "text";
            row.addProperty("elem_type", type);
            if ("custom".equals(type)) {
                row.addProperty("data", req.param("data"));
                row.addProperty("description", req.param("description"));
            } else {
                row.addProperty("text", req.param("text"));
            }
            JsonObject stored = store(store, row, user);
            state(store, user, conversation).addProperty("read_seq", num(stored, "seq"));
            return Res.ok(stored);
        });

        // Only records the request in im_pushes under a new push_id and echoes it back; unlike the
        // JPush service, no notification is delivered to any device.
        router.add("POST", "/im/push", req -> {
            JsonElement targets = req.json.get("registration_ids");
            if (targets == null || !targets.isJsonArray() || targets.getAsJsonArray().size() == 0) {
                return Res.fail(1011, "cannot find user by this audience");
            }
            JsonObject push = req.json.deepCopy();
            push.addProperty("push_id", store.newId());
            store.insert("im_pushes", push);
            return Res.ok(push);
        });
    }

    /** Creates a group (or returns the one there) with the users as members, the first as owner. */
    public static JsonObject createGroup(Store store, String groupId, String name, String consultationNo, String... userIds) {
        JsonObject group = store.find("im_groups", "group_id", groupId);
        if (group == null) {
            group = new JsonObject();
            group.addProperty("group_id", groupId);
            group.addProperty("name", name);
            group.addProperty("consultation_no", consultationNo);
            group.addProperty("owner", userIds.length > 0 ? userIds[0] : null);
            store.insert("im_groups", group);
        }
        for (String user : userIds) {
            addMember(store, groupId, user, null);
        }
        return group;
    }

    /** Adds the user to the group unless already in it. */
    public static JsonObject addMember(Store store, String groupId, String userId, String nickName) {
        JsonObject member = member(store, groupId, userId);
        if (member == null) {
            JsonObject group = store.find("im_groups", "group_id", groupId);
            member = new JsonObject();
            member.addProperty("group_id", groupId);
            member.addProperty("user_id", userId);
            member.addProperty("nick_name", nickName == null ? userId : nickName);
            member.addProperty("face_url", "");
            member.addProperty("role", group != null && userId.equals(str(group, "owner")) ? "owner" : "member");
            store.insert("im_members", member);
        }
        return member;
    }

    /** Stores a group message from sender: a text, or a custom message when payload is a JSON object. */
    public static JsonObject postMessage(Store store, String groupId, String sender, String textOrPayload, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("group_id", groupId);
        boolean custom = textOrPayload != null && textOrPayload.trim().startsWith("{");
        row.addProperty("elem_type", custom ? "custom" : "text");
        row.addProperty(custom ? "data" : "text", textOrPayload);
        if (custom) {
            row.addProperty("description", description);
        }
        return store(store, row, sender);
    }

    private static JsonObject store(Store store, JsonObject row, String sender) {
        String id = store.newId();
        row.addProperty("msg_id", "msg_" + id);
        row.addProperty("seq", Long.parseLong(id));
        row.addProperty("sender", sender);
        JsonObject member = row.has("group_id") ? member(store, str(row, "group_id"), sender) : null;
        row.addProperty("nick_name", member != null ? str(member, "nick_name") : sender);
        row.addProperty("face_url", member != null ? str(member, "face_url") : "");
        row.addProperty("time", System.currentTimeMillis() / 1000);
        return store.insert("im_messages", row);
    }

    /** The user's conversations: groups joined or once read, and one-to-one peers; pinned first, then latest. */
    private static List<JsonObject> conversations(Store store, String user) {
        Set<String> ids = new LinkedHashSet<>();
        store.all("im_members", row -> user.equals(str(row, "user_id"))).forEach(row -> ids.add("group_" + str(row, "group_id")));
        store.all("im_conv_state", row -> user.equals(str(row, "user_id"))).forEach(row -> ids.add(str(row, "conversation_id")));
        for (JsonObject row : store.all("im_messages", row -> row.has("to_user"))) {
            if (user.equals(str(row, "sender"))) {
                ids.add("c2c_" + str(row, "to_user"));
            } else if (user.equals(str(row, "to_user"))) {
                ids.add("c2c_" + str(row, "sender"));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            boolean isGroup = id.startsWith("group_");
            JsonObject group = isGroup ? group(store, id.substring(6)) : null;
            if (isGroup && group == null) {
                continue;
            }
            JsonObject state = stateOrNull(store, user, id);
            List<JsonObject> rows = visible(store, user, id);
            JsonObject last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            if (state != null && num(state, "deleted_seq") > 0 && (last == null || num(last, "seq") <= num(state, "deleted_seq"))) {
                continue;
            }
            long read = state == null ? 0 : num(state, "read_seq");
            JsonObject conversation = new JsonObject();
            conversation.addProperty("conversation_id", isGroup ? "group_" + str(group, "group_id") : id);
            conversation.addProperty("peer", isGroup ? null : id.substring(4));
            conversation.addProperty("type", isGroup ? 2 : 1);
            conversation.addProperty("group_id", isGroup ? str(group, "group_id") : null);
            conversation.addProperty("show_name", isGroup ? str(group, "name") : id.substring(4));
            conversation.addProperty("face_url", "");
            conversation.addProperty("unread_count", rows.stream().filter(row -> num(row, "seq") > read && !user.equals(str(row, "sender"))).count());
            conversation.addProperty("pinned", state != null && state.has("pinned") && state.get("pinned").getAsBoolean());
            conversation.add("last_message", last);
            list.add(conversation);
        }
        list.sort(Comparator.comparing((JsonObject c) -> !c.get("pinned").getAsBoolean())
                .thenComparing(c -> c.get("last_message").isJsonNull() ? 0 : -num(c.getAsJsonObject("last_message"), "seq")));
        return list;
    }

    /** The conversation's messages after the user cleared it, oldest first. */
    private static List<JsonObject> visible(Store store, String user, String conversation) {
        JsonObject state = stateOrNull(store, user, conversation);
        long cleared = state == null ? 0 : num(state, "clear_seq");
        Predicate<JsonObject> of;
        if (conversation != null && conversation.startsWith("group_")) {
            JsonObject group = group(store, conversation.substring(6));
            String groupId = group == null ? conversation.substring(6) : str(group, "group_id");
            of = row -> groupId.equals(str(row, "group_id"));
        } else {
            String peer = conversation == null ? "" : conversation.substring(Math.min(4, conversation.length()));
            of = row -> row.has("to_user") && (user.equals(str(row, "sender")) && peer.equals(str(row, "to_user"))
                    || peer.equals(str(row, "sender")) && user.equals(str(row, "to_user")));
        }
        List<JsonObject> rows = store.all("im_messages", row -> of.test(row) && num(row, "seq") > cleared);
        rows.sort(Comparator.comparingLong(row -> num(row, "seq")));
        return rows;
    }

    private static long lastSeq(Store store, String user, String conversation) {
        long last = 0;
        for (JsonObject row : visible(store, user, conversation)) {
            last = Math.max(last, num(row, "seq"));
        }
        return last;
    }

    /** A group by its id, or by the consultation_no it carries. */
    private static JsonObject group(Store store, String id) {
        JsonObject group = store.find("im_groups", "group_id", id);
        return group != null ? group : store.find("im_groups", "consultation_no", id);
    }

    private static JsonObject member(Store store, String groupId, String userId) {
        List<JsonObject> rows = store.all("im_members", row -> groupId.equals(str(row, "group_id")) && String.valueOf(userId).equals(str(row, "user_id")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JsonObject stateOrNull(Store store, String user, String conversation) {
        List<JsonObject> rows = store.all("im_conv_state", row -> String.valueOf(user).equals(str(row, "user_id"))
                && String.valueOf(conversation).equals(str(row, "conversation_id")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** "group_" + a consultation_no becomes "group_" + its group id. */
    private static String conversationId(Store store, String conversation) {
        JsonObject group = conversation != null && conversation.startsWith("group_") ? group(store, conversation.substring(6)) : null;
        return group == null ? conversation : "group_" + str(group, "group_id");
    }

    /** The user's state of a conversation, made when absent. */
    private static JsonObject state(Store store, String user, String conversation) {
        JsonObject state = stateOrNull(store, user, conversation);
        if (state == null) {
            state = new JsonObject();
            state.addProperty("user_id", user);
            state.addProperty("conversation_id", conversation);
            state.addProperty("read_seq", 0);
            state.addProperty("clear_seq", 0);
            state.addProperty("deleted_seq", 0);
            state.addProperty("pinned", false);
            store.insert("im_conv_state", state);
        }
        return state;
    }

    private static JsonObject user(String id) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        return user;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static String str(JsonObject row, String name) {
        JsonElement element = row.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static long num(JsonObject row, String name) {
        JsonElement element = row.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }
}
