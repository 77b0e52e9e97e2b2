package com.elletor.donottouch.more_apps;

import java.io.Serializable;

/**
 * One entry of the more-apps list; MemoryStorage keeps lists of it through Java serialization.
 */
public class MobileApp implements Serializable {
    private final String name;
    private final String description;
    private boolean installed;

    public MobileApp(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
