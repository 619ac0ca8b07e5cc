/*
 * Shared base of the answer beans that Gson fills from server JSON, so every answer carries ret.
 */
package cn.velvanex.meeting.beans;

import java.io.Serializable;

/**
 * Common part of every server answer: ret 0 means success.
 */
public class BaseBean implements Serializable {

    /**
     * Stays 0 when the answer has no ret key.
     */
    private int ret;

    public int getRet() {
        return ret;
    }
}
