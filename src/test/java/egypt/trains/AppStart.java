package egypt.trains;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start command (see README): launches MainActivity from the launcher intent under
 * Robolectric, the app's host here, with the stand-in chat server running, and prints what the
 * first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (TestSupport.ChatServer server = new TestSupport.ChatServer("57")) {
            show(TestSupport.launch());
        }
    }

    private static void show(MainActivity activity) {
        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(R.id.tabHost));
        say("== " + activity.getTitle());
        say("tabs: " + shadowOf(tabs.getSpecByTag("Tab One")).getIndicatorLabel()
                + " | " + shadowOf(tabs.getSpecByTag("Tab Two")).getIndicatorLabel());
        say("line: " + text(activity, R.id.textTrainLine));
        say(text(activity, R.id.lblDepartStation) + ": [" + text(activity, R.id.btnDepartStation) + "]");
        say(text(activity, R.id.lblArriveStation) + ": [" + text(activity, R.id.btnArriveStation) + "]");
        ListAdapter drawer = NavigationDrawerFragment.mDrawerListView.getAdapter();
        say("drawer:");
        for (int i = 0; i < drawer.getCount(); i++) {
            NavDrawerItem item = (NavDrawerItem) drawer.getItem(i);
            say("  " + item.getTitle() + (item.getCounterVisibility() ? " (" + item.getCount() + ")" : ""));
        }
    }

    /** Each line of the screen starts with "| ", so the start command can tell it from the log. */
    private static void say(String line) {
        System.out.println("| " + line);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
