/*
 * A mutable pair of an icon resource id and a label for one drawer row.
 */
package model;

/**
 * One row of the start screen's drawer: an icon resource and its label.
 */
public class DrawerItem {
    public int icon;
    public String name;

    public DrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
