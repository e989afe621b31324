/*
 * Checks what MainActivity's drawer, the Conversation tab's buttons and several screens hand to
 * the system: the counters of drawer entries 3 to 5, the intents behind Rate, Share, Contact us
 * and the video button, the contacts list and its dialer, the banner on each screen, and the push
 * service in the manifest. Intents are captured and inspected rather than followed; a screen that
 * must be looked at is built from its captured intent with buildActivity. No ChatServer is started
 * here.
 */
package egypt.trains;

import static egypt.trains.TestSupport.click;
import static egypt.trains.TestSupport.launch;
import static egypt.trains.TimetableTest.drawer;
import static egypt.trains.TimetableTest.find;
import static egypt.trains.TimetableTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's counters and links, the Conversation tab's video and contacts, ads and push messages. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndLinksTest {

    @Test
    public void countersShowNothingAtZeroAndCapAt99() {
        MainActivity main = launch();
        // Entries 3, 4 and 5 are history, favourites and subscriptions, which the other tests open
        // by these indexes; all start empty and hidden on a clean database.
        for (int index = 3; index <= 5; index++) {
            NavDrawerItem item = MainActivity.mNavigationDrawerFragment.navDrawerItems.get(index);
            assertFalse(item.getCounterVisibility());
            assertEquals("", item.getCount());
        }

        DatabaseLayer db = new DatabaseLayer(main);
        // One hundred distinct history entries push the count past 99; the relaunch rebuilds the
        // drawer so the counters are read again.
        for (int i = 0; i < 100; i++) {
            db.addWordToHistory("5 - 9 - #" + i + " & 0 - 0 - 0");
        }
        launch();
        ListView list = NavigationDrawerFragment.mDrawerListView;
        // getView is called with no recycled row, so each call inflates and binds a fresh row from
        // the adapter's current items.
        View history = list.getAdapter().getView(3, null, list);
        // A count of 100 is shown as 99+, the cap.
        assertEquals("99+", TimetableTest.text(history, R.id.counter));
        assertEquals(View.VISIBLE, history.findViewById(R.id.counter).getVisibility());
        // Favourites are still at zero, so that row's counter is GONE and takes no space.
        assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.counter).getVisibility());
    }

    @Test
    public void rateShareContactAndVideoOpenTheirLinks() {
        MainActivity main = launch();
        Intent rate = drawer(main, 6);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=egypt.trains", rate.getDataString());

        // Share and Contact us go through a chooser, so the real intent is the chooser's
        // EXTRA_INTENT.
        Intent share = drawer(main, 7).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=egypt.trains", share.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = drawer(main, 8).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the prefix is fixed; the subject text after it is not checked.
        assertTrue(mail.getDataString().startsWith("mailto:feedback%40trains-app.example?subject="));

        click(main, R.id.btnYoutube);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Only the scheme, host and path are checked, not the video id.
        assertTrue(video.getDataString().startsWith("https://www.youtube.com/watch?v="));
    }

    @Test
    public void contactsListTheNumbersAndDialOne() {
        MainActivity main = launch();
        click(main, R.id.btnContacts);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.listViewContacts);
        assertEquals("1333", list.getAdapter().getItem(0));
        // A null view is enough for performItemClick to call the listener with position 0.
        list.performItemClick(null, 0, 0);
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1333", dial.getDataString());
    }

    /**
     * Depth-first search of the view tree that stops at the first AdView found.
     */
    private static boolean hasBanner(View view) {
        if (view instanceof AdView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasBanner(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void assertBanner(Activity screen) {
        // The screen's class name is the failure message, so a failed check names the screen that
        // has no banner.
        assertTrue(screen.getClass().getSimpleName(), hasBanner(screen.getWindow().getDecorView()));
    }

    @Test
    public void screensOpenWithTheirBannersAndNoInterstitialUnlessLoaded() {
        MainActivity main = launch();
        assertBanner(main);
        // No interstitial has loaded under the test, so isLoaded is false from the start.
        assertFalse(AdManager.getAd().isLoaded());
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        ResultsActivity results = find(main);
        assertBanner(results);
        ((ListView) results.findViewById(R.id.listViewResults)).performItemClick(null, 0, 0);
        assertBanner(Robolectric.buildActivity(DetailedResultsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get());
        assertBanner(Robolectric.buildActivity(HistoryActivity.class, drawer(main, 3)).setup().get());
        assertBanner(Robolectric.buildActivity(FavoriteActivity.class, drawer(main, 4)).setup().get());
        assertBanner(Robolectric.buildActivity(TrainLinesActivity.class, drawer(main, 2)).setup().get());
        assertEquals(0, AdManager.Count);
    }

    @Test
    public void pushMessagesAreReceivedAndIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager which service of this package answers the messaging event
        // action, which tests the manifest declaration.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        // An empty RemoteMessage must be handled without starting any activity.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
