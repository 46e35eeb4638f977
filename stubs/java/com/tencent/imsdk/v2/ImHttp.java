/*
 * Part of the Tencent IM SDK stand-in (com.tencent.imsdk): the IM service is the backend stand-in
 * (stub.backend.ImRoutes, paths under "/im/"), reached over HTTP at the base URL held by the system
 * property "doctor.server". Calls run on a background thread; callbacks come on the main looper.
 */
package com.tencent.imsdk.v2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.base.ThreadUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class ImHttp {
    /** Error codes of the SDK: not logged in, and a failed request. */
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_REQUEST_FAILED = 6010;

    interface Parser<T> {
        T parse(JsonElement data);
    }

    static class ImError extends Exception {
        final int code;

        ImError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ImHttp() {
    }

    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static void call(String method, String path, Map<String, Object> params, V2TIMCallback callback) {
        call(method, path, params, data -> null, callback == null ? null : new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        });
    }

    /** Runs the request in the background; the parser runs there too, the callback on the main looper. */
    static <T> void call(String method, String path, Map<String, Object> params, Parser<T> parser, V2TIMValueCallback<T> callback) {
        ThreadUtils.execTask(() -> {
            try {
                T value = parser.parse(request(method, path, params));
                if (callback != null) {
                    ThreadUtils.runOnUiThread(() -> callback.onSuccess(value));
                }
            } catch (ImError e) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(() -> callback.onError(e.code, e.getMessage()));
                }
            } catch (Exception e) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(() -> callback.onError(ERR_REQUEST_FAILED, String.valueOf(e)));
                }
            }
        });
    }

    /** One blocking request; the logged-in user goes along as user_id unless params name one. */
    static JsonElement request(String method, String path, Map<String, Object> params) throws Exception {
        String base = System.getProperty("doctor.server");
        if (base == null || base.isEmpty()) {
            throw new ImError(ERR_REQUEST_FAILED, "no IM server: system property doctor.server is not set");
        }
        Map<String, Object> all = new HashMap<>(params);
        if (!all.containsKey("user_id")) {
            String user = V2TIMManager.getInstance().getLoginUser();
            if (user == null) {
                throw new ImError(ERR_NOT_LOGGED_IN, "not logged in");
            }
            all.put("user_id", user);
        }
        StringBuilder url = new StringBuilder(base).append(path);
        if ("GET".equals(method)) {
            char sep = '?';
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                url.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                sep = '&';
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (!"GET".equals(method)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(all).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        String body;
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
            body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject result;
        try {
            result = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ImError(ERR_REQUEST_FAILED, "HTTP " + status + " " + body);
        }
        int code = result.has("code") ? result.get("code").getAsInt() : status;
        if (code != 200) {
            throw new ImError(code, result.has("msg") ? result.get("msg").getAsString() : "HTTP " + status);
        }
        return result.get("data");
    }

    static String str(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static long num(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }
}
