/*
 * Builds meeting invitations from the room id and shows a dialog offering two ways to send one: an
 * SMS draft or the clipboard. Both messages use the same link, the base URL plus "/j?id=" and the
 * room id, with a pwd parameter appended when the room uses a password. The dialog's callback
 * strings "sendMsg" and "sendUrl" pick the action; any other value does nothing.
 */
package cn.velvanex.meeting.meeting.invitation;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.StringUtils;
import cn.velvanex.meeting.util.md5.MD5;
import cn.velvanex.meeting.view.N2MDialog;
import cn.velvanex.meeting.view.SToast;

public class InvitationUtil {

    public static void showInviteDialog(final Context context, final String roomId, final String userName) {
        N2MDialog.inviteDialog(context, new N2MDialog.SCallBack() {
            @Override
            public boolean OnCallBackStr(String value) {
                switch (value) {
                    case "sendMsg":
                        sendSMS4Invitation(context, roomId);
                        break;
                    case "sendUrl":
                        copyUrl4Invitation(context, roomId, userName);
                        break;
                }
                // False is returned to the dialog for every choice.
                return false;
            }
        });
    }

    /**
     * to send SMS for invation
     *
     * @param context
     * @param roomId
     */
    private static void sendSMS4Invitation(Context context, String roomId) {
        String shareMsg = "云视慧邀请：点击" + N2MSetting.getInstance().getBaseUrl() + "/j?id=" + roomId;

        // For the user's own meeting the stored plain password is hashed with MD5 here; for
        // another room the stored hashed value is used, so the link carries a hash in both cases
        // and never the plain text. An empty value adds no pwd parameter.
        if (N2MSetting.getInstance().IsRoomPsd()) {
            if (Meeting.isMyMeeting(roomId)) {
                String psd = N2MSetting.getInstance().getKEY_ROOM_PSd();
                if (StringUtils.isNotEmpty(psd)) {
                    shareMsg += "&pwd=" + MD5.getStringMD5(psd);
                }
            } else {
                String psd_md5 = N2MSetting.getInstance().getKEY_ROOM_PSd_MD5();
                if (StringUtils.isNotEmpty(psd_md5)) {
                    shareMsg += "&pwd=" + psd_md5;
                }
            }
        }

        // The closing text goes on after the query, so pwd stays the last parameter of the link;
        // the space ends the link where a messaging app detects it.
        shareMsg += " 加入会议";

        // An empty smsto: address opens the messaging app with only the body filled, leaving the
        // recipient to the user.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", shareMsg);
        context.startActivity(intent);
    }

    /**
     * to copy url for invation
     * @param context
     * @param roomId
     * @param userName
     */
    private static void copyUrl4Invitation(Context context, String roomId, String userName) {
        // The toast is shown before the text is built and copied.
        SToast.shortToast(context, R.string.tip_copy_url);

        String info = context.getResources().getString(R.string.app_name) + "邀请："
                + userName + "邀请您加入会议。点击"
                + N2MSetting.getInstance().getBaseUrl() + "/j?id=" + roomId;

        if (N2MSetting.getInstance().IsRoomPsd()) {
            if (Meeting.isMyMeeting(roomId)) {
                String psd = N2MSetting.getInstance().getKEY_ROOM_PSd();
                if (StringUtils.isNotEmpty(psd)) {
                    info += "&pwd=" + MD5.getStringMD5(psd);
                }
            } else {
                String psd_md5 = N2MSetting.getInstance().getKEY_ROOM_PSd_MD5();
                if (StringUtils.isNotEmpty(psd_md5)) {
                    info += "&pwd=" + psd_md5;
                }
            }
        }

        info += " 加入会议";

        // The android.content ClipboardManager's setText replaces the clipboard contents with this
        // plain text.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(info);

    }
}
