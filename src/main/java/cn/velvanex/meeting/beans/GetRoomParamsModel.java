/*
 * Holds the answer to the room parameters request, which HttpsUtil.getRoomParams posts and Gson
 * maps onto these fields by name. The outer bean adds data to the ret status it inherits. DataBean
 * carries the room's flags, codec and quality strings and bandwidth numbers, and NetworkDataBean
 * nests the network sampling figures. There are only getters, so the values cannot change after
 * parsing. A key missing from the answer leaves its field at the Java default of false, 0 or null.
 */
package cn.velvanex.meeting.beans;

/**
 * Room parameters from the server. Field names are the JSON keys (see N2MApplication.initRoomParams);
 * only the keys that the app reads are kept.
 */
public class GetRoomParamsModel extends BaseBean {

    /**
     * Stays null when the answer has no data key, for example on a failed answer that carries only
     * ret, so check it before reading room values.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Gson matches each field name to a JSON key exactly, so renaming a field here silently drops
     * that value from every parsed answer.
     */
    public static class DataBean {
        private boolean is_user_white_board_on;
        private String audio_codec;
        private String video_codec;
        private int singlescreen_maxuser_gallery;
        private boolean is_show_text;
        private String videoquality_thumbnail;
        private boolean network_status;
        private boolean is_auto_avc_mode;
        private boolean is_lock;
        private boolean is_have_chat;
        private String room_password;
        private String videoquality_center;
        private int min_bandwidth;
        private boolean is_have_inviting;
        private String resolution;
        private boolean is_have_password;
        private boolean force_used;
        private int room_type;
        private boolean is_host_white_board_on;
        /**
         * Null when the answer has no network_data object, even if the other room values are
         * present.
         */
        private NetworkDataBean network_data;
        private int max_bandwidth;
        private int frame_rate;
        private boolean only_host_desktop_share;
        private String videoquality_gallery;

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

        /**
         * The sampling settings are plain ints, so each one reads 0 when its key is absent and no
         * default from the server is kept.
         */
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
