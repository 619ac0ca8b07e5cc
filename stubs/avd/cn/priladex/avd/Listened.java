// Part of the stand-in for the meeting SDK, not the real SDK: the listener that the room and each module hold.
package cn.priladex.avd;

abstract class Listened<L> {
    L listener;

    public void setListener(L l) {
        listener = l;
    }

    void fire(final Room.Call<L> c) {
        Room.post(() -> {
            if (listener != null) {
                c.on(listener);
            }
        });
    }
}
