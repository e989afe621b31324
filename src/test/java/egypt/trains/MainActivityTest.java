/*
 * Checks what a first launch leaves behind: the timetable database copied into app storage with
 * the default user name and a generated id, the two tabs, the nine-entry navigation drawer and
 * both station buttons. Each station button, once clicked, must start SearchActivity with the full
 * list of stations.
 */
package egypt.trains;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TabHost;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartCopiesTheTimetableAndShowsTheMainScreen() {
        // launch goes through the launcher intent and idles the main looper, so work posted during
        // start-up has run before the database file is checked.
        MainActivity activity = TestSupport.launch();

        assertTrue(activity.getDatabasePath(DatabaseLayer.DB_NAME).exists());
        DatabaseLayer db = new DatabaseLayer(activity);
        assertEquals("Anonymous", db.getUserName());
        assertFalse(db.getUUID().isEmpty());

        ShadowTabHost tabs = shadowOf((TabHost) activity.findViewById(R.id.tabHost));
        assertEquals("Trains", shadowOf(tabs.getSpecByTag("Tab One")).getIndicatorLabel());
        assertEquals("Conversation", shadowOf(tabs.getSpecByTag("Tab Two")).getIndicatorLabel());

        // The drawer list is read through a static field of NavigationDrawerFragment, so these
        // assertions rely on the launch above having set it.
        ListAdapter drawer = NavigationDrawerFragment.mDrawerListView.getAdapter();
        assertEquals(9, drawer.getCount());
        assertEquals("Home", ((NavDrawerItem) drawer.getItem(0)).getTitle());
        assertEquals("Contact us", ((NavDrawerItem) drawer.getItem(8)).getTitle());

        Button depart = (Button) activity.findViewById(R.id.btnDepartStation);
        Button arrive = (Button) activity.findViewById(R.id.btnArriveStation);
        assertEquals("Departure Station", depart.getText().toString());
        assertEquals("Arrival Station", arrive.getText().toString());

        // getNextStartedActivity takes the intent it returns off Robolectric's queue, so each loop
        // pass sees only the start caused by its own click.
        for (Button picker : new Button[]{depart, arrive}) {
            picker.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
            ArrayList<String> stations = started.getStringArrayListExtra("Stations");
            assertEquals(28, stations.size());
            assertTrue(stations.contains("Cairo"));
            assertTrue(stations.contains("Aswan"));
        }
    }
}
