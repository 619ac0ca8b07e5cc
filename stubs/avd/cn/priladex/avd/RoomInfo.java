// Stand-in for the meeting SDK's room info, not the real SDK.
package cn.priladex.avd;

public class RoomInfo {
    public enum RoomStatus { }
}
