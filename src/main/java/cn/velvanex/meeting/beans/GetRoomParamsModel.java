package cn.velvanex.meeting.beans;

/**
 * Room parameters from the server. Field names are the JSON keys (see N2MApplication.initRoomParams);
 * the network check values come both at the top level and in network_data, and the app reads network_data.
 */
public class GetRoomParamsModel extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean is_white_board;
        private boolean is_host_audio_on;
        private boolean have_miniprogram_liver;
        private boolean is_user_white_board_on;
        private String audio_codec;
        private String video_codec;
        private int singlescreen_maxuser_gallery;
        private boolean is_user_invite_device_on;
        private boolean force_use_site_params;
        private boolean is_show_text;
        private String videoquality_thumbnail;
        private boolean is_remote_control_on;
        private boolean is_host_phone_call_on;
        private boolean network_status;
        private boolean is_host_video_on;
        private int packet_loss_ratio;
        private boolean only_host_phone_call;
        private boolean is_auto_avc_mode;
        private boolean is_lock;
        private int loss_scale;
        private boolean is_have_chat;
        private boolean is_user_video_on;
        private boolean is_speeding;
        private int sampling_count;
        private boolean force_use_client;
        private String room_password;
        private boolean is_user_audio_on;
        private boolean is_user_have_liver;
        private String videoquality_center;
        private boolean is_host_desktop_share_on;
        private int min_bandwidth;
        private String avc_setting;
        private boolean is_auto_record;
        private boolean is_cloud_record;
        private boolean is_control;
        private String record_kind;
        private boolean is_have_inviting;
        private boolean is_user_desktop_share_on;
        private boolean have_dicom;
        private boolean is_miniprogram_on;
        private String resolution;
        private boolean is_have_password;
        private int signal_level;
        private boolean have_liver;
        private boolean force_used;
        private int room_type;
        private boolean is_host_white_board_on;
        private boolean is_meeting_code_on;
        private boolean only_host_invite_device;
        private NetworkDataBean network_data;
        private int max_bandwidth;
        private int sampling_time;
        private int frame_rate;
        private boolean only_host_desktop_share;
        private boolean is_user_phone_call_on;
        private String videoquality_gallery;
        private boolean is_host_have_liver;
        private boolean is_host_invite_device_on;

        public boolean isIs_user_white_board_on() {
            return is_user_white_board_on;
        }

        public String getAudio_codec() {
            return audio_codec;
        }

        public String getVideo_codec() {
            return video_codec;
        }

        public int getSinglescreen_maxuser_gallery() {
            return singlescreen_maxuser_gallery;
        }

        public boolean isIs_show_text() {
            return is_show_text;
        }

        public String getVideoquality_thumbnail() {
            return videoquality_thumbnail;
        }

        public boolean isNetwork_status() {
            return network_status;
        }

        public boolean isIs_auto_avc_mode() {
            return is_auto_avc_mode;
        }

        public boolean isIs_lock() {
            return is_lock;
        }

        public boolean isIs_have_chat() {
            return is_have_chat;
        }

        public String getRoom_password() {
            return room_password;
        }

        public String getVideoquality_center() {
            return videoquality_center;
        }

        public int getMin_bandwidth() {
            return min_bandwidth;
        }

        public boolean isIs_have_inviting() {
            return is_have_inviting;
        }

        public String getResolution() {
            return resolution;
        }

        public boolean isIs_have_password() {
            return is_have_password;
        }

        public boolean isForce_used() {
            return force_used;
        }

        public int getRoom_type() {
            return room_type;
        }

        public boolean isIs_host_white_board_on() {
            return is_host_white_board_on;
        }

        public NetworkDataBean getNetwork_data() {
            return network_data;
        }

        public int getMax_bandwidth() {
            return max_bandwidth;
        }

        public int getFrame_rate() {
            return frame_rate;
        }

        public boolean isOnly_host_desktop_share() {
            return only_host_desktop_share;
        }

        public String getVideoquality_gallery() {
            return videoquality_gallery;
        }

        public static class NetworkDataBean {
            private int sampling_time;
            private int sampling_count;
            private int packet_loss_ratio;
            private int loss_scale;
            private int signal_level;

            public int getSampling_time() {
                return sampling_time;
            }

            public int getSampling_count() {
                return sampling_count;
            }

            public int getPacket_loss_ratio() {
                return packet_loss_ratio;
            }

            public int getLoss_scale() {
                return loss_scale;
            }

            public int getSignal_level() {
                return signal_level;
            }
        }
    }
}
