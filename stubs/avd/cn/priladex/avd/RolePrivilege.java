// Stand-in for the meeting SDK's privilege flags, not the real SDK.
package cn.priladex.avd;

public class RolePrivilege {
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }
}
