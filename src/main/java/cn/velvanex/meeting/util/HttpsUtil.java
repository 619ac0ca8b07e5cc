/*
 * Client for the meeting server's HTTP API. Each request method builds a flat key/value list. post
 * turns that list into a JSON body and sends it to N2MSetting's base URL plus the path. It then
 * reads the whole answer and lets Gson map it onto the requested bean. Any failure gives the
 * caller null and sets the shared isConnectServerFail flag, which nothing in this class resets. A
 * non-null result can still carry a non-zero ret.
 */
package cn.velvanex.meeting.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.velvanex.meeting.N2MApplication;
import cn.velvanex.meeting.beans.BaseBean;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.beans.InvitedMeetingBean;
import cn.velvanex.meeting.beans.KeepLinkBean;
import cn.velvanex.meeting.beans.LoginReturnModel;
import cn.velvanex.meeting.beans.VersionModel;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.md5.MD5;

/**
 * 服务器接口：JSON POST 到 N2MSetting 的服务器地址，每个方法一个路径。
 * 网络或解析失败时返回 null，并置 isConnectServerFail。除 download 外都是阻塞调用。
 */
public class HttpsUtil {

    private static final String TAG = "HttpsUtil";

    /**
     * volatile because download sets it from its own thread while other threads read it.
     */
    public static volatile boolean isConnectServerFail = false;

    /** 账号登录，密码以 MD5 发送 */
    public static LoginReturnModel login(String email, String password) {
        return post("/api/login", LoginReturnModel.class, "email", email, "password", MD5.getStringMD5(password));
    }

    /** 游客入会取 token */
    public static LoginReturnModel getRoomToken(String roomId, String userName) {
        return post("/api/room_token", LoginReturnModel.class, "room_id", roomId, "name", userName);
    }

    public static GetRoomParamsModel getRoomParams(String roomId) {
        return post("/api/room_params", GetRoomParamsModel.class, "room_id", roomId);
    }

    /**
     * Expects the password already hashed, unlike login, which hashes it itself.
     */
    public static BaseBean validateRoomPass(String roomId, String passwordMd5) {
        return post("/api/validate_room_pass", BaseBean.class, "room_id", roomId, "password", passwordMd5);
    }

    public static InvitedMeetingBean getInvitedList() {
        // The user id comes from N2MSetting, so a logged-in account must be stored there first.
        return post("/api/invited_list", InvitedMeetingBean.class, "user_id", N2MSetting.getInstance().getKeyUserId());
    }

    /** 续期 session，新的 session id 和 token 存入设置；过期时 ret 为 10004 */
    public static LoginReturnModel refreshSessionIdAndToken() {
        LoginReturnModel model = post("/api/refresh_session", LoginReturnModel.class, "session_id", N2MSetting.getInstance().getKeySessionId());
        // Only a successful answer overwrites the stored session and token; on failure or a
        // non-zero ret such as 10004 the old values stay.
        if (model != null && model.getRet() == 0) {
            N2MSetting.getInstance().setKeySessionId(model.getSession_id());
            N2MSetting.getInstance().setKeyRoomToken(model.getRoom_token());
        }
        return model;
    }

    public static BaseBean setRoomLock(String sessionId, String roomId, boolean lock) {
        // lock goes into the map as a Boolean, so Gson writes JSON true or false rather than a
        // string.
        return post("/api/room_lock", BaseBean.class, "session_id", sessionId, "room_id", roomId, "lock", lock);
    }

    /** os: "android" 或 "android_tv" */
    public static VersionModel getVersion(String os) {
        return post("/api/version", VersionModel.class, "os", os);
    }

    /** 电视设备长连接轮询，返回给设备排队的消息 */
    public static KeepLinkBean getKeepLink(String userEmail, String roomId, int deviceStatus, int seqId, int lastRecvSeqId) {
        // The int arguments box to Integer and are written as JSON numbers.
        return post("/api/keep_link", KeepLinkBean.class, "email", userEmail, "room_id", roomId,
                "device_status", deviceStatus, "seq_id", seqId, "last_recv_seq_id", lastRecvSeqId);
    }

    /** 在新线程下载 apk 到下载目录，再交给系统安装 */
    public static void download(final String url, final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is the URL's last path segment, so a URL ending in app.apk
                    // saves as app.apk in the download directory.
                    File file = new File(N2MApplication.getTee3DownloadDir(), url.substring(url.lastIndexOf('/') + 1));
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    OutputStream out = new FileOutputStream(file);
                    // copy closes the input stream; the output is closed here, after the whole
                    // body has been written.
                    copy(conn.getInputStream(), out);
                    out.close();
                    conn.disconnect();
                    // 没有 FileProvider：清空 VM 策略，API 24+ 才能把 file:// 交给安装器
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // NEW_TASK is required because ctx need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "download " + url, e);
                    isConnectServerFail = true;
                }
            }
        }).start();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Reads until end of stream, where read returns -1, copying 8 KB at a time.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Closes only the input; the caller owns and closes the output.
        in.close();
    }

    /** kv: 请求 JSON 的键、值交替 */
    private static <T> T post(String path, Class<T> type, Object... kv) {
        // kv must have even length, with String keys at even indexes. An odd length throws
        // ArrayIndexOutOfBoundsException here, before any request is sent. A repeated key keeps
        // its last value.
        Map<String, Object> body = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // For example ("room_id", "r1", "name", "guest") becomes the JSON object with room_id
            // "r1" and name "guest"; HashMap gives no fixed key order.
            body.put((String) kv[i], kv[i + 1]);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(N2MSetting.getInstance().getBaseUrl() + path).openConnection();
            // Allows 8 s to connect and 8 s for each read wait; the call blocks its thread for
            // that long.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // With output enabled, HttpURLConnection sends the body and uses POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(GsonUtil.toJson(body).getBytes("UTF-8"));
            out.close();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws IOException for HTTP error codes of 400 and up, so those
            // answers land in the catch and count as failure.
            copy(conn.getInputStream(), answer);
            conn.disconnect();
            T t = GsonUtil.parseJsonWithGson(answer.toString("UTF-8"), type);
            // Gson returns null for an empty body, so an empty answer also counts as failure.
            if (t != null) {
                return t;
            }
        } catch (Exception e) {
            Log.e(TAG, path, e);
        }
        // Reached only on failure, either from the exception path or from a null parse.
        isConnectServerFail = true;
        return null;
    }
}
