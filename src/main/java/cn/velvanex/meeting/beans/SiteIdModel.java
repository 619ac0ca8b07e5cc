/*
 * Serializable BaseBean subclass holding a single site_id string with a plain getter and setter.
 */
package cn.velvanex.meeting.beans;

import java.io.Serializable;

public class SiteIdModel extends BaseBean implements Serializable{

    private String site_id;

    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }
}
