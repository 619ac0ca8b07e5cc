/*
 * Asks the user for runtime permissions through RxPermissions and turns each per-permission result
 * into a grant, a plain refusal or a "don't ask again" outcome. The no-argument request covers a
 * fixed set of six permissions and calls the shared callback directly from the subscriber. The
 * single-permission overload instead packs the outcome into a Message and lets MyHandler call the
 * callback when the message is handled. Both paths update four static flags for camera and
 * microphone, which the static getters expose process-wide. The constructor clears the callback,
 * so the order is: construct, register the callback, request, and finally dispose.
 */
package cn.velvanex.meeting.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 请求相机和麦克风权限帮助类
 */

public class RequestPermissions {
    /**
     * Replaced by a new RxPermissions on every request call and set to null by dispose; earlier
     * instances are not kept.
     */
    private RxPermissions rxPermissions;
    private Activity activity;
    /**
     * Receives only the messages sent by requestPermissions(String); the no-argument overload
     * never uses it.
     */
    private Handler handler;

    /**
     * The callback and the four flags are static, so they are shared by every instance in the
     * process.
     */
    private static PermissionRequestCallback callback;//回调接口

    /**
     * A refused flag is set by a denial that the system would still ask about again, and a no-ask
     * flag by a denial where it would not. A grant of the same permission clears both.
     */
    private static boolean isCameraPermisRefused = false;
    private static boolean isRecordAudioPermisRefused = false;
    private static boolean isCameraPermisNoAsk = false;
    private static boolean isRecordAudioPermisNoAsk = false;

    /**
     * Exactly one method is called per permission result, always with the permission name such as
     * Manifest.permission.CAMERA.
     */
    public interface PermissionRequestCallback {
        void onGranted(String permisString);

        void onRefused(String permisString);

        void onDontAskAgain(String permisString);
    }

    public RequestPermissions(Activity activity) {
        this.activity = activity;
        // Handler() binds to the Looper of the constructing thread, so this must be built on a
        // thread that has one.
        handler = new MyHandler();
        // Constructing any instance clears the shared callback. Register it with
        // addPermissionResuestCallback after construction.
        callback = null;
    }

    /**
     * 请求所有权限
     */
    public Disposable requestPermissions() {
        // The activity given to the constructor is the one RxPermissions requests through; a new
        // RxPermissions is built here each time.
        rxPermissions = new RxPermissions(activity);
        // requestEach emits one Permission per name. Only RECORD_AUDIO and CAMERA update flags or
        // show toasts; the others only reach the callback.
        return rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                // Granted is tested first because shouldShowRequestPermissionRationale is also
                // false for a granted permission. Without that order, a grant would land in the
                // "don't ask again" branch.
                if (permission.granted) {//允许权限
                    // Names other than RECORD_AUDIO and CAMERA match no case and skip straight to
                    // the callback.
                    switch (permission.name) {
                        case Manifest.permission.RECORD_AUDIO:
                            isRecordAudioPermisRefused = false;
                            isRecordAudioPermisNoAsk = false;
                            break;
                        case Manifest.permission.CAMERA:
                            isCameraPermisRefused = false;
                            isCameraPermisNoAsk = false;
                            break;
                    }

                    // The callback is null until addPermissionResuestCallback runs after
                    // construction, or again after dispose; results arriving then are dropped.
                    if (callback != null) {
                        callback.onGranted(permission.name);
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {//拒绝权限
                    switch (permission.name) {
                        case Manifest.permission.RECORD_AUDIO:
                            // Only the refused flag is set here; the no-ask flag keeps its
                            // previous value.
                            isRecordAudioPermisRefused = true;
                            // Toasts are shown only for the two tracked permissions. Every other
                            // refused permission reaches the callback silently.
                            Toast toastRecordAudio = Toast.makeText(activity, "获取“麦克风”权限失败，该功能将不可用！", Toast.LENGTH_SHORT);
                            toastRecordAudio.setGravity(Gravity.CENTER, 0, 0);
                            toastRecordAudio.show();
                            break;
                        case Manifest.permission.CAMERA:
                            isCameraPermisRefused = true;
                            Toast toastCamera = Toast.makeText(activity, "获取“相机”权限失败，该功能将不可用！", Toast.LENGTH_SHORT);
                            toastCamera.setGravity(Gravity.CENTER, 0, 0);
                            toastCamera.show();
                            break;
                    }

                    if (callback != null) {
                        callback.onRefused(permission.name);
                    }
                } else {//不再提示
                    // This branch is reached when the permission is neither granted nor eligible
                    // for a rationale, which Android reports after the user chose not to be asked
                    // again.
                    switch (permission.name) {
                        case Manifest.permission.RECORD_AUDIO:
                            // Only the no-ask flag is set here; the refused flag keeps its
                            // previous value.
                            isRecordAudioPermisNoAsk = true;
                            Toast toastRecordAudio = Toast.makeText(activity, "获取“麦克风”权限失败，该功能将不可用，请前往[设置]进行修改！", Toast.LENGTH_SHORT);
                            toastRecordAudio.setGravity(Gravity.CENTER, 0, 0);
                            toastRecordAudio.show();
                            break;
                        case Manifest.permission.CAMERA:
                            isCameraPermisNoAsk = true;
                            Toast toastCamera = Toast.makeText(activity, "获取“相机”权限失败，该功能将不可用，请前往[设置]进行修改！", Toast.LENGTH_SHORT);
                            toastCamera.setGravity(Gravity.CENTER, 0, 0);
                            toastCamera.show();
                            break;
                    }

                    // onDontAskAgain is called for every permission in this branch, including the
                    // four untracked ones.
                    if (callback != null) {
                        callback.onDontAskAgain(permission.name);
                    }
                }
            }
        });
    }

    /**
     * 请求指定权限，结果通过Handler回调
     * @param permission 权限名(Manifest.permission.CAMERA)
     */
    @SuppressLint("CheckResult")
    public Disposable requestPermissions(String permission) {
        rxPermissions = new RxPermissions(activity);
        // requestEach with one name emits a single Permission, so accept runs once per call.
        return rxPermissions.requestEach(permission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                // This overload delivers results through the handler instead of calling the
                // callback directly. The what codes 1/2/3 must match the cases in MyHandler.
                Message msg = Message.obtain();
                // The name travels in obj and is cast back to String in MyHandler, so obj must
                // stay a String.
                msg.obj = permission.name;
                if (permission.granted) {//允许权限
                    switch (permission.name) {
                        case Manifest.permission.RECORD_AUDIO:
                            isRecordAudioPermisRefused = false;
                            isRecordAudioPermisNoAsk = false;
                            break;
                        case Manifest.permission.CAMERA:
                            isCameraPermisRefused = false;
                            isCameraPermisNoAsk = false;
                            break;
                    }

                    // Granted maps to 1, which MyHandler turns into onGranted.
                    msg.what = 1;
                } else if (permission.shouldShowRequestPermissionRationale) {//拒绝权限
                    switch (permission.name) {
                        case Manifest.permission.RECORD_AUDIO:
                            isRecordAudioPermisRefused = true;
                            Toast toastRecordAudio = Toast.makeText(activity, "获取“麦克风”权限失败，该功能将不可用！", Toast.LENGTH_SHORT);
                            toastRecordAudio.setGravity(Gravity.CENTER, 0, 0);
                            toastRecordAudio.show();
                            break;
                        case Manifest.permission.CAMERA:
                            isCameraPermisRefused = true;
                            Toast toastCamera = Toast.makeText(activity, "获取“相机”权限失败，该功能将不可用！", Toast.LENGTH_SHORT);
                            toastCamera.setGravity(Gravity.CENTER, 0, 0);
                            toastCamera.show();
                            break;
                    }

                    // Refused with rationale maps to 2, which MyHandler turns into onRefused.
                    msg.what = 2;
                } else {//不再提示
                    switch (permission.name) {
                        case Manifest.permission.RECORD_AUDIO:
                            isRecordAudioPermisNoAsk = true;
                            Toast toastRecordAudio = Toast.makeText(activity, "获取“麦克风”权限失败，该功能将不可用，请前往[设置]进行修改！", Toast.LENGTH_SHORT);
                            toastRecordAudio.setGravity(Gravity.CENTER, 0, 0);
                            toastRecordAudio.show();
                            break;
                        case Manifest.permission.CAMERA:
                            isCameraPermisNoAsk = true;
                            Toast toastCamera = Toast.makeText(activity, "获取“相机”权限失败，该功能将不可用，请前往[设置]进行修改！", Toast.LENGTH_SHORT);
                            toastCamera.setGravity(Gravity.CENTER, 0, 0);
                            toastCamera.show();
                            break;
                    }

                    // The remaining case maps to 3, which MyHandler turns into onDontAskAgain.
                    msg.what = 3;
                }
                // sendMessage queues the message on the Looper the handler was built on. The
                // callback therefore runs later on that thread, not inside accept, and after the
                // flags have already changed.
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The class is static so queued messages hold no reference to an outer instance. The callback
     * is read when the message is handled, so clearing it before delivery drops the result.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A message whose what is not 1, 2 or 3 matches no case and is ignored, just like
            // every message that arrives while the callback is null.
            if (callback != null) {
                switch (msg.what) {
                    case 1:
                        callback.onGranted((String) msg.obj);
                        break;
                    case 2:
                        callback.onRefused((String) msg.obj);
                        break;
                    case 3:
                        callback.onDontAskAgain((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * 返回相机权限的拒绝状态
     */
    public static boolean isCameraPermisRefused() {
        // Returns the last value written by a camera result or by the setter; it starts false for
        // the process.
        return isCameraPermisRefused;
    }

    /**
     * 设置相机权限的拒绝状态
     */
    public static void setCameraPermisRefused(boolean isCameraPermisRefused) {
        // Overwrites the shared flag for all instances. The next camera result from any request
        // overwrites it again.
        RequestPermissions.isCameraPermisRefused = isCameraPermisRefused;
    }

    /**
     * 返回麦克风权限的拒绝状态
     */
    public static boolean isRecordAudioPermisRefused() {
        // Returns the last value written by a microphone result or by the setter; it starts false.
        return isRecordAudioPermisRefused;
    }

    /**
     * 设置麦克风权限的拒绝状态
     */

    public static void setRecordAudioPermisRefused(boolean isRecordAudioPermisRefused) {
        // Like the camera setter, this change is visible process-wide and lasts only until the
        // next microphone result.
        RequestPermissions.isRecordAudioPermisRefused = isRecordAudioPermisRefused;
    }

    /**
     * 返回相机权限的不再提示状态
     */
    public static boolean isCameraPermisNoAsk() {
        // True after a camera "don't ask again" result. It stays true through later plain refusals
        // and is cleared only by a grant or the setter.
        return isCameraPermisNoAsk;
    }

    public static void setCameraPermisNoAsk(boolean isCameraPermisNoAsk) {
        // Overwrites the shared camera no-ask flag for every instance.
        RequestPermissions.isCameraPermisNoAsk = isCameraPermisNoAsk;
    }

    /**
     * 返回麦克风权限的不再提示状态
     */
    public static boolean isRecordAudioPermisNoAsk() {
        // True after a microphone "don't ask again" result. It is cleared only by a grant or the
        // setter, not by a later refusal.
        return isRecordAudioPermisNoAsk;
    }

    public static void setRecordAudioPermisNoAsk(boolean isRecordAudioPermisNoAsk) {
        // Overwrites the shared microphone no-ask flag for every instance.
        RequestPermissions.isRecordAudioPermisNoAsk = isRecordAudioPermisNoAsk;
    }

    /**
     * 添加回调接口
     * @param callback 添加一个回调接口
     */
    public RequestPermissions addPermissionResuestCallback(PermissionRequestCallback callback) {
        // This replaces the callback for every instance. It returns this for chaining.
        RequestPermissions.callback = callback;
        // Returning this allows construction, registration and a request to be written as one
        // chain.
        return this;
    }

    /**
     * 清空资源
     */
    public void dispose() {
        // This clears the shared callback for all instances. Disposables returned by
        // requestPermissions are the caller's to dispose.
        rxPermissions = null;
        // After this call, messages still queued in the handler find a null callback and are
        // dropped.
        callback = null;
    }
}
