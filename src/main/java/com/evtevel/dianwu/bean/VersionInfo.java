package com.evtevel.dianwu.bean;

/**
 * Latest version: current_version is a version code as text, force_upgrade non-zero forces it.
 */
public class VersionInfo {
    private String current_version;
    private int force_upgrade;
    private String version_desc;

    public String getCurrent_version() {
        return current_version;
    }

    public int getForce_upgrade() {
        return force_upgrade;
    }

    public String getVersion_desc() {
        return version_desc;
    }
}
