/*
 * Shows a list of UsbDevice entries as rows that display each device's name. Row views are reused,
 * and each row keeps its holder as the view tag.
 */
package cn.velvanex.meeting.view;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velvanex.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class USBDeviceListAdapter extends BaseAdapter {

	private Context context;
	private List<UsbDevice> allRecords = new ArrayList<UsbDevice>();
	private LayoutInflater inflater;

	public USBDeviceListAdapter(Context context, List<UsbDevice> records) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Keeps the caller's list itself, so changes the caller makes appear once the adapter is
		// told its data changed.
		this.allRecords = records;
	}

	@Override
	public int getCount() {
		return allRecords.size();
	}

	@Override
	public Object getItem(int index) {
		return allRecords.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meet_id_list_item_layout,
					parent, false);
		}

		// A recycled row already carries its holder as its tag. A freshly inflated row has no tag,
		// so a new holder is created and stored below.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();

		if (viewHolder == null) {
			viewHolder = new ViewHolder();
		}

		viewHolder.tvRoomId = (TextView) convertView
				.findViewById(R.id.tv_room_id);
		String name = "";
		// getProductName exists only from API 21, so older versions show getDeviceName instead.
		if (Build.VERSION.SDK_INT >= 21) {
			name = allRecords.get(index).getProductName();
		} else {
			name = allRecords.get(index).getDeviceName();
		}
		viewHolder.tvRoomId.setText(name);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private final class ViewHolder {
		private TextView tvRoomId;
	}

}
