/*
 * Binds a list of meeting users to rows of user_list_item_layout, showing each user's name, avatar
 * letter, host or self label, microphone level, camera state and raised hand. The constructor
 * keeps the caller's user list and audio-level map by reference, so changes made to them elsewhere
 * appear the next time getView runs. setAudioActives swaps in a new map. During getView, the host
 * id comes from the Room's app data and the local user id from N2MSetting. getUserAudioLevel and
 * showUserAudioLevel turn the level map into one of six microphone drawables.
 */
package cn.velvanex.meeting.meeting.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velvanex.meeting.R;
import cn.velvanex.meeting.meeting.Meeting;
import cn.velvanex.meeting.setting.N2MSetting;
import cn.velvanex.meeting.util.AppDataUtil;
import cn.velvanex.meeting.view.CharAvatarView;
import cn.priladex.avd.Room;
import cn.priladex.avd.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersAdapter extends BaseAdapter {

    /**
     * Caller-owned list assigned in the constructor; getCount, getItem and getView all index
     * straight into it.
     */
    private List<User> allRecords = new ArrayList<User>();
    private LayoutInflater inflater;
    private Room room;
    private String hostUserId;
    private Meeting meeting;
    /**
     * Maps user id to audio level. A null or empty map, or a missing id, makes the level read as
     * 0.
     */
    private Map<String, Integer> audioActives = new HashMap<>();
    private Context context;

    public UsersAdapter(Context context, List<User> records, Room room, Map<String, Integer> audioActives) {
        this.audioActives = audioActives;
        this.context = context;
        inflater = LayoutInflater.from(context);
        allRecords = records;
        this.room = room;
        meeting = Meeting.getInstance();
    }


    /**
     * 更新说话人数据
     * @param audioActives
     */
    public void setAudioActives(Map<String, Integer> audioActives){
        this.audioActives = audioActives;
    }

    @Override
    public int getCount() {
        return allRecords.size();
    }

    @Override
    public Object getItem(int i) {
        return allRecords.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids do not follow a user when the list reorders.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.user_list_item_layout, parent,
                    false);
        }
        // The holder only serves as a container here, because all its views are looked up again
        // below on every call, recycled row or not.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
        }

        final User user = allRecords.get(position);
        holder.tvUserName = (TextView) view.findViewById(R.id.tv_username);
        holder.cavUserIcon = (CharAvatarView) view.findViewById(R.id.iv_user_icon);
        holder.ivUserMic = (ImageView) view.findViewById(R.id.iv_user_mic);
        holder.ivUserCamera = (ImageView) view.findViewById(R.id.iv_user_camera);
        holder.tvUserSign = (TextView) view.findViewById(R.id.tv_user_sign);
        holder.ivHandUp = (ImageView) view.findViewById(R.id.iv_hand_up);

        holder.tvUserName.setText(user.getUserName());
        holder.cavUserIcon.setText(user.getUserName());
        // Read on every bind, so a host change stored in the room's app data shows up whenever
        // rows are redrawn.
        hostUserId = room.getAppData(AppDataUtil.MEETING_HOST);

        boolean isHost = hostUserId.equals(user.getUserId());
        boolean isMe = N2MSetting.getInstance().getKeyUserId().equals(user.getUserId());
        // Both checks can be true at once, so the combined host-and-me label must be tested before
        // the single ones.
        if (isHost && isMe) {
            holder.tvUserSign.setText("(主持人，我)");
        } else if (isHost) {
            holder.tvUserSign.setText("(主持人)");
        } else if (isMe) {
            holder.tvUserSign.setText("(我)");
        } else {
            holder.tvUserSign.setText("");
        }

        //显示麦状态
        if (user.getStatus().hasMicrophone()) {
            holder.ivUserMic.setVisibility(View.VISIBLE);
            // A muted user gets the closed icon. Only live audio looks up a level, and a user
            // absent from the map shows the plain open icon at level 0.
            if (!user.getStatus().isAudioOn()) {
                holder.ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_close);
            } else {
                int audioLevel = getUserAudioLevel(user.getUserId());
                showUserAudioLevel(holder.ivUserMic, audioLevel);
            }
        } else {
            // Without a microphone the icon is removed from the layout entirely, not just left
            // blank.
            holder.ivUserMic.setVisibility(View.GONE);
        }

        //显示摄像头状态
        if (user.getStatus().hasCamera()) {
            holder.ivUserCamera.setVisibility(View.VISIBLE);
            if (user.getStatus().isVideoOn()) {
                holder.ivUserCamera.setBackgroundResource(R.drawable.img_user_camera_open);
            } else {
                holder.ivUserCamera.setBackgroundResource(R.drawable.img_user_camera_close);
            }
        } else {
            holder.ivUserCamera.setVisibility(View.GONE);
        }

        //显示举手状态
        boolean isHandUp = UsersActivity.isHandUp(meeting, user.getUserId());
        // Whether the hand is raised is decided by UsersActivity.isHandUp from the Meeting
        // singleton kept in the constructor.
        if (isHandUp) {
            holder.ivHandUp.setVisibility(View.VISIBLE);
        } else {
            holder.ivHandUp.setVisibility(View.GONE);
        }


        view.setTag(holder);
        return view;
    }

    private int getUserAudioLevel(String userId) {
        // Example: with the map {a=5}, userId a gives 5 and userId b gives 0. A null or empty map
        // gives 0 without a lookup.
        return audioActives != null && audioActives.size() != 0 ? (hasThisUser(userId) ? audioActives.get(userId) : 0) : 0;
    }

    private boolean hasThisUser(String userId) {
        return audioActives != null && audioActives.size() != 0 ? (audioActives.containsKey(userId)) : false;
    }

    private void showUserAudioLevel(ImageView ivUserMic, int audioLevel) {
        // Levels pair up onto drawables: 0 is the plain open icon, 1–2 open1, 3–4 open2, 5–6 open3
        // and 7–8 open4. Anything else, including 9 and above or a negative value, falls to open5.
        // For example, level 4 selects open2.
        switch (audioLevel) {
            case 0:
                ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_open);
                break;
            case 1:
            case 2:
                ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_open1);
                break;
            case 3:
            case 4:
                ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_open2);
                break;
            case 5:
            case 6:
                ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_open3);
                break;
            case 7:
            case 8:
                ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_open4);
                break;
            default:
                ivUserMic.setBackgroundResource(R.drawable.img_user_microphone_open5);
                break;
        }
    }

    /**
     * Stored as the row view's tag, so getView can find an existing holder on a recycled view.
     */
    private final class ViewHolder {
        private TextView tvUserName;
        private CharAvatarView cavUserIcon;
        private ImageView ivUserMic;
        private ImageView ivUserCamera;
        private TextView tvUserSign;
        private ImageView ivHandUp;
    }

}
