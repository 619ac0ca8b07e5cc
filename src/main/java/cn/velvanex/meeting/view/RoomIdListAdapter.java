/*
 * Adapts the stored list of room ids to list rows.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velvanex.meeting.R;

import java.util.List;

/**
 * Lists the room id history in the meet_id_list_item_layout row, in list order.
 */
public class RoomIdListAdapter extends BaseAdapter {

    private List<String> roomIds;
    private LayoutInflater inflater;

    public RoomIdListAdapter(Context context, List<String> roomIds) {
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied. Changes made by the caller show after
        // notifyDataSetChanged.
        this.roomIds = roomIds;
    }

    @Override
    public int getCount() {
        return roomIds.size();
    }

    @Override
    public Object getItem(int index) {
        return roomIds.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position serves as the id, so ids are not stable when the list changes order.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused. Only a null convertView inflates a new row, and the text is set on
            // every call.
            convertView = inflater.inflate(R.layout.meet_id_list_item_layout, parent, false);
        }
        TextView tvRoomId = (TextView) convertView.findViewById(R.id.tv_room_id);
        tvRoomId.setText(roomIds.get(index));
        return convertView;
    }
}
