// Stand-in for the meeting SDK's network statistics, not the real SDK: nothing is sent, so all are 0.
package cn.priladex.avd;

public class NetworkStats {
    public static class MediaStats {
        public int getBps_sent() {
            return 0;
        }

        public int getBps_received() {
            return 0;
        }

        public int getFrame_rate() {
            return 0;
        }

        public int getFrame_width() {
            return 0;
        }

        public int getFrame_height() {
            return 0;
        }
    }

    public static class RoomStats {
        public int getLostpercent() {
            return 0;
        }

        public int getLostpercent_sent() {
            return 0;
        }

        public int getLostpercent_received() {
            return 0;
        }

        public int getAvailable_send_bandwidth() {
            return 0;
        }

        public int getAvailable_receive_bandwidth() {
            return 0;
        }
    }
}
