/*
 * An immutable value holding the four strings AppListFetcher.parseAppList reads from each list
 * entry. Fields missing from an entry arrive as empty strings, not null.
 */
package model;

/**
 * One promoted app of the promo server's lists: its name, store link, icon URL and a line about it.
 */
public class AppInfo {

    private final String appName;
    private final String appLink;
    private final String iconUrl;
    private final String description;

    /**
     * Arguments are name, link, icon URL and description, in that order; swapping two still
     * compiles.
     */
    public AppInfo(String appName, String appLink, String iconUrl, String description) {
        this.appName = appName;
        this.appLink = appLink;
        this.iconUrl = iconUrl;
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }
}
