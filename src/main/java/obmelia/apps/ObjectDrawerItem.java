/*
 * Plain holder for one drawer entry: icon resource id, name, description, notification count and
 * cc string, all public fields.
 */
package obmelia.apps;

public class ObjectDrawerItem {

    public int icon;
    public String name;
    public String desc;
    public int notifications;
    public String cc = "";

    public ObjectDrawerItem(int icon, String name, String desc, int notifications, String cc) {
        this.icon = icon;
        this.name = name;
        this.desc = desc;
        this.notifications = notifications;
        this.cc = cc;
    }
}
