/*
 * Public holder for one pager tab: its title, image resource id and notification count.
 */
package obmelia.apps;

public class ViewPagerTab {

    public String  title;
    public int     image;
    public int     notifications;

    public ViewPagerTab(String title, int image, int notifications) {
        this.title          = title;
        this.image          = image;
        this.notifications  = notifications;
    }

}
