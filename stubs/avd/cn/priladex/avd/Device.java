// Stand-in for the meeting SDK's media device, not the real SDK.
package cn.priladex.avd;

public class Device {
    public enum DeviceStatus { ready, published, muted }

    final String id;
    final Room owner;
    DeviceStatus status = DeviceStatus.ready;

    Device(String id, Room owner) {
        this.id = id;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    boolean isOn() {
        return status != DeviceStatus.ready;
    }
}
