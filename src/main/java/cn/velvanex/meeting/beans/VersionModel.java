/*
 * Holds four values with plain accessors: a version string, two upgrade flags and a download URI
 * string. The setters store values as given, so nothing ties the two flags together or checks the
 * URI.
 */
package cn.velvanex.meeting.beans;

import java.io.Serializable;

public class VersionModel extends BaseBean implements Serializable{

    private String last_version;
    /**
     * Both flags start false until set.
     */
    private boolean need_upgrade;
    private boolean must_upgrade;
    private String apk_download_uri;

    public String getLast_version() {
        return last_version;
    }

    public void setLast_version(String last_version) {
        this.last_version = last_version;
    }

    public boolean isNeed_upgrade() {
        return need_upgrade;
    }

    public void setNeed_upgrade(boolean need_upgrade) {
        this.need_upgrade = need_upgrade;
    }

    public boolean isMust_upgrade() {
        return must_upgrade;
    }

    public void setMust_upgrade(boolean must_upgrade) {
        this.must_upgrade = must_upgrade;
    }

    public String getApk_download_uri() {
        return apk_download_uri;
    }

    public void setApk_download_uri(String apk_download_uri) {
        this.apk_download_uri = apk_download_uri;
    }
}
