/*
 * Carries a hands-down command together with the user it targets. It has setters and getters, so
 * one can be built for sending as JSON and also read back from received JSON. fromUserId has a
 * setter but no getter, so it is only ever written out.
 */
package cn.velvanex.meeting.beans;

/**
 * Room data that lowers raised hands: cmd 101 for everyone (public data), 100 for the user in
 * content (private data).
 */
public class HandsDownBean {

    private int cmd;
    private String fromUserId;
    private MyContent content;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public MyContent getContent() {
        return content;
    }

    public void setContent(MyContent content) {
        this.content = content;
    }

    /**
     * Nested so that userId appears under a content object in the JSON rather than at the top
     * level.
     */
    public static class MyContent {
        private String userId;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
