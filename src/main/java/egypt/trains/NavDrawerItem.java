/*
 * Holds the data NavDrawerListAdapter binds to one drawer row: the title and icon resource are
 * fixed at construction, while the counter text and its visibility can change later.
 */
package egypt.trains;

/**
 * One entry of the navigation drawer: a title, an icon and a counter badge.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    /**
     * Starts empty and hidden, so a new item shows no badge until both are set.
     */
    private String count = "";
    private boolean isCounterVisible = false;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }

    public void setCounterVisibility(boolean isCounterVisible) {
        this.isCounterVisible = isCounterVisible;
    }
}
