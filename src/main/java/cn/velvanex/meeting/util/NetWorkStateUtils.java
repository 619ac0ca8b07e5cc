/*
 * Polls the meeting room's network statistics once a second on the UI thread, can write bandwidth
 * and packet loss into a TextView, and turns loss percentages into quality levels from 1 (worst)
 * to 5 (best). Each tick stores the sent and received loss; after sampling_time ticks their
 * averages become up and down levels, and the lower of the two enters a sliding window of
 * sampling_count levels. Once that window is full, each later interval checks whether enough
 * levels are poor and passes the result to the listener as the show flag. updateNetWorkState
 * starts the loop and clearNetWorkState stops it; the listener must be set before the first full
 * interval completes.
 */
package cn.velvanex.meeting.util;

import android.widget.ImageView;
import android.widget.TextView;

import cn.priladex.avd.NetworkStats;
import cn.velvanex.meeting.R;
import cn.velvanex.meeting.beans.GetRoomParamsModel;
import cn.velvanex.meeting.meeting.Meeting;

/**
 * 显示网络情况帮助类
 */

public class NetWorkStateUtils {
    private NetWorkStateListener netWorkStateListener;
    private boolean isShow = false;//是否显示网络不好的弹窗
    private boolean isShowInfo = false;//是否显示网络信息
    private TextView tvMeetingNetWork;//显示网络情况
    private Meeting meeting;
    private GetRoomParamsModel.DataBean.NetworkDataBean networkData;

    //采样时间间隔（单位：秒）
    int sampling_time = 3;//采样时间
    int[] down_lostPercent;//用于记录下行的丢包率数组(根据采样时间来赋值)
    int[] up_lostPercent;//用于记录上行的丢包率数组
    int sampling_time_i = 0;

    //采样次数
    int sampling_count = 5;//采样次数
    int sampling_count_i = 0;
    int[] lostPercent;//用于记录网络情况的数组

    //丢包率阈值
    int packet_loss_ratio = 30;//丢包，宽带和带宽阈值（百分比0~100）

    int loss_scale = 60;
    int signal_level = 2;//网络信号质量等级,用于判断是否弹窗提示网络不佳


    /**
     * Thresholds and array sizes come from networkData. When it is null the arrays stay
     * unallocated, which does no harm because netWorkState skips all sampling without networkData,
     * so only the text display runs.
     */
    public NetWorkStateUtils(TextView tvMeetingNetWork, Meeting meeting, GetRoomParamsModel.DataBean.NetworkDataBean networkData) {
        this.tvMeetingNetWork = tvMeetingNetWork;
        this.meeting = meeting;
        this.networkData = networkData;
        if (networkData != null) {
            sampling_time = networkData.getSampling_time();
            up_lostPercent = new int[sampling_time];
            down_lostPercent = new int[sampling_time];

            sampling_count = networkData.getSampling_count();
            lostPercent = new int[sampling_count];

            packet_loss_ratio = networkData.getPacket_loss_ratio();
            loss_scale = networkData.getLoss_scale();
            signal_level = networkData.getSignal_level();
        }

    }

    public interface NetWorkStateListener {
        void onNetWorkState(int downLevel, int upLevel, boolean show);
    }

    /**
     * 设置网络监听
     */
    public boolean setNetWorkStateListener(NetWorkStateListener netWorkStateListener) {
        this.netWorkStateListener = netWorkStateListener;
        return true;
    }

    /**
     * 开始获取网络状态
     */
    public void updateNetWorkState() {
        // View.post runs the first tick on the UI thread, and each run reposts itself one second
        // later, so a single call keeps the loop going until clearNetWorkState.
        tvMeetingNetWork.post(update_thread);
    }

    /**
     * 清除网络状态的更新
     */
    public void clearNetWorkState() {
        // Removes only the pending run; sampling counters and stored levels are kept, so a restart
        // continues the partly filled interval.
        tvMeetingNetWork.removeCallbacks(update_thread);
    }

    /**
     * 设置是否显示UI界面
     */
    public void setShowShowInfo(boolean show) {
        this.isShowInfo = show;
    }


    /**
     * Each run reads the room stats once and uses them both for sampling and for the optional
     * text.
     */
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            String str = "";

            if (meeting != null && meeting.room != null) {
                NetworkStats.RoomStats roomStats = meeting.room.getRoomStats();
                if (roomStats != null) {
                    netWorkState(roomStats);
                    if (isShowInfo) {
                        str = showNetWorkInfo(roomStats);
                    }
                }
            }
            // Empty text is written whenever there is no room, no stats or isShowInfo is false.
            tvMeetingNetWork.setText(str);
            // Rescheduling the same Runnable instance is what lets removeCallbacks in
            // clearNetWorkState cancel the loop.
            tvMeetingNetWork.postDelayed(NetWorkStateUtils.this.update_thread, 1000);
        }
    };

    /**
     * 显示网络信号状态
     */
    private String showNetWorkInfo(NetworkStats.RoomStats roomStats) {
        int lostPercent = roomStats.getLostpercent();
        int sendBandWidth = roomStats.getAvailable_send_bandwidth();
        int receiveBandWidth = roomStats.getAvailable_receive_bandwidth();
        // Positive bandwidths are divided by 1000 with truncation, e.g. 2500000 is shown as 2500;
        // zero or negative values are shown unchanged.
        String netWorkInfo = "  " + (sendBandWidth > 0 ? sendBandWidth / 1000 : sendBandWidth) + "↑ " + (receiveBandWidth > 0 ? receiveBandWidth / 1000 : receiveBandWidth) + "↓";
        if (lostPercent > 0) {
            netWorkInfo = "  " + netWorkInfo + "(丢包率:" + lostPercent + ")";
        }
        return netWorkInfo;
    }


    //上行 (发送)
    //下行 (接收)
    private void netWorkState(NetworkStats.RoomStats roomStats) {
        if (networkData != null) {
            int lostPercentReceived = roomStats.getLostpercent_received();
            int lostPercentSent = roomStats.getLostpercent_sent();
            // Reset on every tick, so the flag reported to the listener reflects only the window
            // check made in this interval.
            isShow = false;
            //保存采样时间内的网络状态
            if (sampling_time_i < sampling_time) {
                up_lostPercent[sampling_time_i] = lostPercentSent;
                down_lostPercent[sampling_time_i] = lostPercentReceived;
                sampling_time_i++;
                //当采样时间达到次数后获取网络状态
                if (sampling_time_i == sampling_time) {
                    sampling_time_i = 0;
                    //将该采样时间内的网络状态通过平均值取出后放入间隔内
                    int upLevel = getLevel(average(up_lostPercent));
                    int downLevel = getLevel(average(down_lostPercent));
                    // Takes the worse (smaller) level: with packet_loss_ratio 30, an up average of
                    // 7 gives level 4 and a down average of 20 gives level 2, so 2 is saved.
                    int lastLevel = upLevel > downLevel ? downLevel : upLevel;
                    //记录该采样间隔内的网络状态
                    saveSamplingLevel(lastLevel);
                    netWorkStateListener.onNetWorkState(downLevel,upLevel, isShow);
                }
            }
        }
    }

    /**
     * 保存该采样间隔时间的网络情况
     */
    private void saveSamplingLevel(int lastLevel) {
        if (sampling_count_i < sampling_count) {
            lostPercent[sampling_count_i] = lastLevel;
            sampling_count_i++;
            //当数组装满后判断网络状态
            if (sampling_count_i == sampling_count) {
                // Keeps the index on the last slot. After the shift below, every later interval
                // writes only to that newest position, which makes a sliding window of the latest
                // sampling_count levels.
                sampling_count_i--;
                //判断是否需要弹窗
                isShowDialog(lostPercent);
                //移除第一个元素
                removeArrayFirstItem(lostPercent);
            }

        }
    }

    /**
     * 判断是否要显示对话框
     */
    private void isShowDialog(int[] lostPercent) {
        //计算信号低于signal_level的超过的网络状态的超过阈值
        int calculateIsShowDialog = sampling_count * loss_scale / 100;
        //信号质量等级计数
        int count = 0;
        for (int i = 0; i < lostPercent.length; i++) {
            if (lostPercent[i] <= signal_level) {
                count = count + 1;
            }
        }
        // With the defaults 5 and 60 the threshold is 5*60/100 = 3, so three or more of the five
        // levels at or below signal_level (2) set isShow.
        if (count >= calculateIsShowDialog) {
            isShow = true;
        }
    }

    /**
     * 移除数组的中的第一个元素
     * @param array 要移除的数组
     */
    private void removeArrayFirstItem(int[] array) {
        for (int i = 1; i < array.length; i++) {
            // Shifts the values left in place. The last slot keeps its old value until
            // saveSamplingLevel overwrites it in the next interval.
            array[i - 1] = array[i];
        }
    }

    /**
     * 求平均值
     */
    public int average(int[] array) {
        int sum = 0;
        for (int i = 0; i < array.length; i++) {
            sum += array[i];
        }
        // Integer division truncates, e.g. {10, 11, 12} averages to 11 and {1, 2} averages to 1.
        return sum / array.length;
    }

    /**
     * 根据丢包率获取网络质量等级
     */
    public int getLevel(int lostpercent) {
        int level = 5;//无匹配区间时为最好
        // The bands are fifths of packet_loss_ratio in integer steps. With 30 the step is 6, so
        // 0–5 gives 5, 6–11 gives 4, 12–17 gives 3, 18–23 gives 2, and 24 or more gives 1. A
        // negative input matches no band and stays 5.
        if (lostpercent >= 0 && lostpercent < packet_loss_ratio / 5) {
            level = 5;//最好5
        } else if (lostpercent >= packet_loss_ratio / 5 && lostpercent < packet_loss_ratio / 5 * 2) {
            level = 4;//较好4
        } else if (lostpercent >= packet_loss_ratio / 5 * 2 && lostpercent < packet_loss_ratio / 5 * 3) {
            level = 3;//一般3
        } else if (lostpercent >= packet_loss_ratio / 5 * 3 && lostpercent < packet_loss_ratio / 5 * 4) {
            level = 2;//较差2
        } else if (lostpercent >= packet_loss_ratio / 5 * 4) {
            level = 1;//最差1
        }
        return level;
    }


    /*
     *1信号最差：通话无法进行,请注意前往周边区域重新接入
     *2信号较差:可能出现通话卡顿,影响正常沟通.
     *3信号一般
     *4信号较好
     *5信号最好
     * */
    public static void setNetworkStateView(ImageView imvNetworkState, int netWorkState) {
        // Values outside 1 to 5 fall back to the best-signal image.
        switch (netWorkState) {
            case 1:
                imvNetworkState.setBackgroundResource(R.drawable.img_network_1);
                break;
            case 2:
                imvNetworkState.setBackgroundResource(R.drawable.img_network_2);
                break;
            case 3:
                imvNetworkState.setBackgroundResource(R.drawable.img_network_3);
                break;
            case 4:
                imvNetworkState.setBackgroundResource(R.drawable.img_network_4);
                break;
            case 5:
                imvNetworkState.setBackgroundResource(R.drawable.img_network_5);
                break;
            default:
                imvNetworkState.setBackgroundResource(R.drawable.img_network_5);
                break;
        }
    }

}
