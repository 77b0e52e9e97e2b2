/*
 * A plain holder: the four text fields come from the apps server and never change, while installed
 * is set after loading.
 */
package com.elletor.donottouch.more_apps;

import java.io.Serializable;

/**
 * One entry of the more-apps list; MemoryStorage keeps lists of it through Java serialization.
 */
public class MobileApp implements Serializable {
    private final String name;
    private final String description;
    private final String packageName;
    private final String iconUrl;
    /**
     * Not final, because MobileAppManager recomputes it from the package manager on every load and
     * overwrites any value read back from the cache.
     */
    private boolean installed;

    public MobileApp(String name, String description, String packageName, String iconUrl) {
        this.name = name;
        this.description = description;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
