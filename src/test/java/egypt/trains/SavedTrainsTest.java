/*
 * Drives history, favourites and settings end to end through the app's own screens under
 * Robolectric. Searches made on the main screen become history rows that can be restored into the
 * search form or deleted with an undo. Starring a result row stores a favourite, schedules a daily
 * alarm and sets a drawer count, and removing it cancels the alarm. Screens opened from the drawer
 * are built from the intent the drawer click started, and their result intent is fed back to
 * MainActivity with receiveResult, as the framework would when a screen started for a result
 * finishes.
 */
package egypt.trains;

import static egypt.trains.TestSupport.click;
import static egypt.trains.TestSupport.launch;
import static egypt.trains.TestSupport.type;
import static egypt.trains.TimetableTest.drawer;
import static egypt.trains.TimetableTest.find;
import static egypt.trains.TimetableTest.pick;
import static egypt.trains.TimetableTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** History, favourites with their departure reminders, and the settings that shape them. */
@RunWith(RobolectricTestRunner.class)
public class SavedTrainsTest {

    /**
     * Reads a drawer entry's count text through MainActivity's static fragment field; the tests
     * expect an empty string, not "0", once a list is emptied, as badge(4) shows after the last
     * favourite goes.
     */
    private static String badge(int index) {
        return MainActivity.mNavigationDrawerFragment.navDrawerItems.get(index).getCount();
    }

    /**
     * The intent's target is checked before the screen is built, so a drawer entry that opens the
     * wrong activity fails here rather than on a later cast or missing view.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    @Test
    public void historyListsTheSearchesRestoresOneAndUndoesADelete() {
        MainActivity main = launch();
        // With no searches stored yet, the history screen shows its empty layout; position 3 of
        // the drawer is the history entry.
        assertEquals(View.VISIBLE, open(HistoryActivity.class, drawer(main, 3)).findViewById(R.id.layoutEmpty).getVisibility());

        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
        // checkBox1 turns on the train-number search, so this first search is stored with number
        // 901 and, as checked later, with All Train Lines.
        type(main, R.id.trainNoEditText, "901");
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        find(main);

        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(false);
        // Drawer position 1 lists the Lower Egypt lines; row 1 narrows the next search to that
        // line, which is why its history row is later labelled Lower Egypt and restores Cairo -
        // Mansoura.
        Intent lines = drawer(main, 1);
        TrainLinesActivity lineScreen = open(TrainLinesActivity.class, lines);
        list(lineScreen, R.id.listViewTrainLines).performItemClick(null, 1, 1); // Cairo - Mansoura
        // The line screen's result intent is handed back by hand so the main screen applies the
        // chosen line.
        shadowOf(main).receiveResult(lines, Activity.RESULT_OK, shadowOf(lineScreen).getResultIntent());
        pick(main, R.id.btnDepartStation, "ban", "Banha");
        pick(main, R.id.btnArriveStation, "mans", "Mansoura");
        ((CheckBox) main.findViewById(R.id.checkBox2)).setChecked(true);
        ((Spinner) main.findViewById(R.id.trolleyType1)).setSelection(0); // Improved, type 2
        // Idling lets the spinner's selection callback run before Find reads the trolley filter.
        TestSupport.idle();
        find(main);
        // Two searches have been made, so the history entry's count reads 2.
        assertEquals("2", badge(3));

        Intent historyIntent = drawer(main, 3);
        HistoryActivity history = open(HistoryActivity.class, historyIntent);
        ListView rows = list(history, R.id.list1);
        // Newest search comes first: the Banha search made second is row 0. A search with a
        // trolley filter is named by the type, one with a number by #901.
        assertEquals("Banha - Mansoura - Improved", rows.getAdapter().getItem(0));
        assertEquals("Tanta - Alexandria - #901", rows.getAdapter().getItem(1));
        assertEquals("Lower Egypt", text(rows.getAdapter().getView(0, null, rows), R.id.categoryText));
        assertEquals("All Train Lines", text(rows.getAdapter().getView(1, null, rows), R.id.categoryText));

        // Tapping the older row returns it as a result, which refills the stations, the number
        // option, the number and the line label on the main screen.
        rows.performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(historyIntent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        assertEquals("Tanta", text(main, R.id.btnDepartStation));
        assertEquals("Alexandria", text(main, R.id.btnArriveStation));
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox1)).isChecked());
        assertEquals("901", text(main, R.id.trainNoEditText));
        assertEquals("All Train Lines", text(main, R.id.textTrainLine));

        historyIntent = drawer(main, 3);
        history = open(HistoryActivity.class, historyIntent);
        // Restoring the newer row brings back the trolley option, spinner position 0 and the Cairo
        // - Mansoura line.
        list(history, R.id.list1).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(historyIntent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        assertEquals("Banha", text(main, R.id.btnDepartStation));
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox2)).isChecked());
        assertEquals(0, ((Spinner) main.findViewById(R.id.trolleyType1)).getSelectedItemPosition());
        assertEquals("Cairo - Mansoura", text(main, R.id.textTrainLine));

        history = open(HistoryActivity.class, drawer(main, 3));
        rows = list(history, R.id.list1);
        // Deleting row 0 removes it from the adapter at once and drops the count to 1 while an
        // undo bar shows; its button puts the row and the count back and hides the bar.
        TestSupport.deleteRows(rows, 0);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1", badge(3));
        View undoBar = history.findViewById(R.id.undobar);
        assertEquals(View.VISIBLE, undoBar.getVisibility());
        click(history, R.id.undobar_button);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("2", badge(3));
        assertEquals(View.GONE, undoBar.getVisibility());

        // check all after one row, then a tap unticks another row: only the first is deleted
        rows.setItemChecked(0, true);
        TestSupport.actionItem(rows, R.id.item_checkAll);
        rows.performItemClick(null, 1, 1);
        TestSupport.actionItem(rows, R.id.item_delete);
        assertEquals(1, rows.getAdapter().getCount());
        // The survivor is the Tanta search, showing that row 1 was the one unticked.
        assertEquals("Tanta - Alexandria - #901", rows.getAdapter().getItem(0));
    }

    /** Delivers the alarm's broadcast to MyReceiver and returns the service start it makes. */
    private static Intent fire(Application app, ScheduledAlarm alarm) {
        shadowOf(app).clearStartedServices(); // the ads SDK binds a service of its own at start
        // The receiver is called directly with the intent saved in the alarm's PendingIntent, in
        // place of the system delivering the broadcast at trigger time.
        new MyReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // A start of any service other than MyAlarmService fails the class name assertion.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyAlarmService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void aStarredTrainIsAFavouriteWithADailyReminderUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        MainActivity main = launch();
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        ResultsActivity results = find(main);
        // Row 0 is train 901, the earliest Tanta departure.
        ImageView star = (ImageView) TimetableTest.row(results, 0).findViewById(R.id.item_favorite);

        // One click adds the favourite: a toast, the grey star drawable, a drawer count of 1 and a
        // scheduled alarm.
        star.performClick();
        assertEquals("Train added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_grade_grey600_24dp, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals("1", badge(4));

        // The alarm repeats daily and fires at 07:08, which is 07:23 minus 15 minutes, matching
        // the "within 15 minutes" notification text below.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY)); // 901 leaves Tanta at 07:23
        assertEquals(8, at.get(Calendar.MINUTE));

        Intent service = fire(app, alarm);
        // Creating the service and running one start command makes it post the reminder, whose
        // content intent opens MainActivity.
        Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your train", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Train#: 901 leaves within 15 minutes", shadowOf(posted.get(0)).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        FavoriteActivity favourites = open(FavoriteActivity.class, drawer(main, 4));
        ListView rows = list(favourites, R.id.list2);
        // The favourites row title keeps the doubled spaces around "to" exactly as the adapter
        // writes it.
        assertEquals("Tanta  to   Alexandria", rows.getAdapter().getItem(0));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("07:23", text(row, R.id.departTime));
        assertEquals("09:05", text(row, R.id.arriveTime));
        // Tapping a favourite starts the stops screen for that train and its departure station.
        rows.performItemClick(null, 0, 0);
        Intent stops = shadowOf(favourites).getNextStartedActivity();
        assertEquals("901", stops.getStringExtra("TrainNumber2"));
        assertEquals("Tanta", stops.getStringExtra("StartStation"));

        // Deleting the only favourite shows the empty layout, clears the count and cancels the
        // alarm; undo restores the row, the count and one alarm.
        TestSupport.deleteRows(rows, 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals("", badge(4));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        click(favourites, R.id.undobar_button);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("1", badge(4));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Clicking the same star again toggles the favourite off, removing its database row and
        // its alarm.
        star.performClick();
        assertEquals("Train removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_outline_grey600_24dp, shadowOf(star.getBackground()).getCreatedFromResId());
        assertEquals(0, new DatabaseLayer(main).getFavoritesCount());
        assertEquals("", badge(4));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aStartThatRebuildsTheRemindersKeepsTheFavourites() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        MainActivity main = launch();
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        TimetableTest.row(find(main), 0).findViewById(R.id.item_favorite).performClick();
        DatabaseLayer db = new DatabaseLayer(main);
        // Deleting the reminder rows straight through SQLite leaves the favourites table as it
        // was, giving favourites with no reminders.
        SQLiteDatabase handle = db.getOpenDatabase();
        handle.execSQL("DELETE FROM NotificationsTable"); // the favourite's reminder is gone
        handle.close();

        launch(); // no reminders stored: the start sets them again from the favourites
        // The rebuild yields exactly one reminder row and one alarm for the one favourite.
        assertEquals(1, db.getFavoritesCount());
        assertEquals(1, db.getNotificationsCount());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void settingsSwitchToTwelveHourTimesAndTurnRemindersOff() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // Idling lets the preference list fill before its rows are tapped.
        TestSupport.idle();
        // Tapping the first two preference rows turns off changeFormat and
        // notifications_new_message; both are then expected to read false.
        settings.getListView().performItemClick(null, 0, 0);
        settings.getListView().performItemClick(null, 1, 1);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("changeFormat", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notifications_new_message", true));

        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        ResultsActivity results = find(main);
        // With changeFormat off, 07:23 shows with an AM suffix on the results, stops and
        // favourites screens alike.
        assertEquals("07:23 AM", TimetableTest.rows(results).get(0).getLeftText());
        TimetableTest.row(results, 0).findViewById(R.id.item_favorite).performClick();
        list(results, R.id.listViewResults).performItemClick(null, 0, 0);
        DetailedResultsActivity stops = open(DetailedResultsActivity.class, shadowOf(results).getNextStartedActivity());
        ListView stopRows = list(stops, R.id.listViewResults);
        assertEquals("07:23 AM", ((ResultsItem3) stopRows.getAdapter().getItem(0)).getLeftText());
        FavoriteActivity favourites = open(FavoriteActivity.class, drawer(main, 4));
        ListView rows = list(favourites, R.id.list2);
        assertEquals("07:23 AM", text(rows.getAdapter().getView(0, null, rows), R.id.departTime));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The favourite still has its alarm, but with notifications off the service posts nothing
        // when it fires.
        Robolectric.buildService(MyAlarmService.class, fire(app, shadowOf(alarms).getNextScheduledAlarm())).create().startCommand(0, 1);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
