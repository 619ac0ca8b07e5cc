/*
 * One shared Gson instance, which is thread-safe, serves every parse and serialization done
 * through these helpers.
 */
package cn.velvanex.meeting.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T parseJsonWithGson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
