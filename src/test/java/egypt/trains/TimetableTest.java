/*
 * Exercises the Trains tab against the bundled timetable: picking stations through SearchActivity,
 * running a search, reading result rows, opening a train's stops, limiting stations to a train
 * line, switching language and looking up fares. The static helpers here are also used by
 * SavedTrainsTest. Each helper builds the next screen from the intent the previous one started,
 * and where a screen returns a result, its result intent is passed back with receiveResult. Result
 * and stop lists end with a blank filler row, which the helpers leave out and the counts include
 * explicitly.
 */
package egypt.trains;

import static egypt.trains.TestSupport.click;
import static egypt.trains.TestSupport.launch;
import static egypt.trains.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The timetable jobs of the Trains tab, run through the app's screens on the bundled timetable. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    /** Opens the picker of the given button, narrows it with the filter box and taps the station. */
    static void pick(Activity screen, int button, String filter, String station) {
        // The button starts SearchActivity; typing the filter and idling lets the list narrow
        // before its first item is checked, so a filter whose first match is another station fails
        // the assertion instead of picking it.
        click(screen, button);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, picker).setup().get();
        type(search, R.id.searchEditText, filter);
        TestSupport.idle();
        ListView list = (ListView) search.findViewById(R.id.listViewStations);
        assertEquals(station, list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // The chosen station comes back as SearchActivity's result and is handed to the calling
        // screen, which shows it on the button.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps Find and opens the results screen it starts. */
    static ResultsActivity find(MainActivity main) {
        // When Find refuses the search, nothing is started and the null intent fails here.
        click(main, R.id.btnFind);
        Intent results = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), results.getComponent().getClassName());
        return Robolectric.buildActivity(ResultsActivity.class, results).setup().get();
    }

    /**
     * For five trains the adapter holds six items, so the loop below stops before index 5.
     */
    static List<ResultsItem> rows(Activity results) {
        ListAdapter adapter = ((ListView) results.findViewById(R.id.listViewResults)).getAdapter();
        List<ResultsItem> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - 1; i++) { // the last row is the blank filler
            rows.add((ResultsItem) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Builds a fresh row view from the adapter, so the texts and click handlers read are the ones
     * it binds for that position.
     */
    static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listViewResults);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void findsTheTrainsBetweenTwoStationsSortedWithTimesFaresAndStates() {
        MainActivity main = launch();
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        ResultsActivity results = find(main);

        // Tanta to Alexandria has five trains here, ordered by departure time.
        assertEquals("Available trains: 5\nTanta - Alexandria", text(results, R.id.txtResults));
        List<ResultsItem> rows = rows(results);
        String[] numbers = {"901", "903", "905", "907", "909"};
        String[] departs = {"07:23", "09:38", "14:53", "18:23", "21:23"};
        for (int i = 0; i < 5; i++) {
            assertEquals(numbers[i], rows.get(i).getTrainNo());
            assertEquals(departs[i], rows.get(i).getLeftText());
            // A row counts as available exactly when it shows a minutes text.
            assertEquals(rows.get(i).getAvailability(), !rows.get(i).getMinutesText().isEmpty());
        }
        assertEquals("09:05", rows.get(0).getRightText());

        // The first row shows both class fares, running days and the number of stops; the
        // route-ends button names the train's origin and terminus in a toast.
        View first = row(results, 0);
        assertEquals("Train 901 - Special", text(first, R.id.trainNumber));
        assertEquals("60.00 L.E", text(first, R.id.first_price));
        assertEquals("35.00 L.E", text(first, R.id.second_price));
        assertEquals("Daily", text(first, R.id.workingState));
        assertEquals("Route (5 stations)", text(first, R.id.route));
        first.findViewById(R.id.btnRouteEnds).performClick();
        assertEquals("Train 901 comes from Cairo and ends at Alexandria", ShadowToast.getTextOfLatestToast());

        View sleeper = row(results, 2); // type 5 has fixed fares
        assertEquals("600.00 L.E", text(sleeper, R.id.first_price));
        assertEquals("Except Fridays", text(sleeper, R.id.workingState));
        // A train with no fare for this pair shows --:-- in place of a price.
        assertEquals("--:--", text(row(results, 3), R.id.first_price));

        // the search is kept and restored on the next start
        MainActivity again = launch();
        assertEquals("Tanta", text(again, R.id.btnDepartStation));
        assertEquals("Alexandria", text(again, R.id.btnArriveStation));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void faresFallBackToTheNearestPricedStationsAndTrainsOfEveryLineAreFound() {
        MainActivity main = launch();
        // Qalyub and Banha lie on both lines, so trains of each are found.
        pick(main, R.id.btnDepartStation, "qal", "Qalyub");
        pick(main, R.id.btnArriveStation, "ban", "Banha");
        ResultsActivity results = find(main);
        List<ResultsItem> rows = rows(results);
        assertEquals(8, rows.size()); // five Alexandria trains and three Mansoura trains
        assertEquals("901", rows.get(0).getTrainNo());
        assertEquals("35.00 L.E", text(row(results, 0), R.id.first_price)); // Cairo - Banha fare
        // Row 1 is a Mansoura train, so results of both lines are merged into one sorted list.
        assertEquals("931", rows.get(1).getTrainNo());
    }

    @Test
    public void theTrolleyFilterKeepsOnlyThatType() {
        MainActivity main = launch();
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        ((CheckBox) main.findViewById(R.id.checkBox2)).setChecked(true);
        ((Spinner) main.findViewById(R.id.trolleyType1)).setSelection(1); // Express, type 3
        TestSupport.idle();
        List<ResultsItem> rows = rows(find(main));
        // Of the five Tanta - Alexandria trains only 907 is of trolley type 3.
        assertEquals(1, rows.size());
        assertEquals("907", rows.get(0).getTrainNo());
        assertEquals("3", rows.get(0).getTrolleyTypeID());
    }

    @Test
    public void findRefusesPlaceholdersTheSameStationAndAnUnservedPair() {
        MainActivity main = launch();
        // Before any pick both buttons hold placeholders, so Find and Swap refuse with the same
        // toast.
        click(main, R.id.btnFind);
        assertEquals("Choose two valid Stations", ShadowToast.getTextOfLatestToast());
        click(main, R.id.btnSwap);
        assertEquals("Choose two valid Stations", ShadowToast.getTextOfLatestToast());

        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "tan", "Tanta");
        click(main, R.id.btnFind);
        assertEquals("Choose two different Stations", ShadowToast.getTextOfLatestToast());

        pick(main, R.id.btnDepartStation, "alex", "Alexandria");
        pick(main, R.id.btnArriveStation, "mans", "Mansoura");
        click(main, R.id.btnFind);
        // Alexandria and Mansoura are on different lines and no result is found, so Find shows a
        // toast and starts no screen.
        assertEquals("No Result found.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void swapExchangesTheStations() {
        MainActivity main = launch();
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        click(main, R.id.btnSwap);
        assertEquals("Alexandria", text(main, R.id.btnDepartStation));
        assertEquals("Tanta", text(main, R.id.btnArriveStation));
    }

    @Test
    public void aResultRowOpensTheTrainsStopsFromDepartureToArrival() {
        MainActivity main = launch();
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        ResultsActivity results = find(main);
        ((ListView) results.findViewById(R.id.listViewResults)).performItemClick(null, 0, 0);
        // Tapping result row 0 opens the stops of train 901, starting at the departure station.
        Intent stops = shadowOf(results).getNextStartedActivity();
        DetailedResultsActivity detailed = Robolectric.buildActivity(DetailedResultsActivity.class, stops).setup().get();
        assertEquals("Train 901", text(detailed, R.id.txtResults));

        ListAdapter adapter = ((ListView) detailed.findViewById(R.id.listViewResults)).getAdapter();
        assertEquals(6, adapter.getCount()); // five stops and the filler row
        ResultsItem3 start = (ResultsItem3) adapter.getItem(0);
        assertEquals("Tanta", start.getHeadline());
        assertTrue(start.getStartCity());
        assertEquals("07:23", start.getLeftText());
        ResultsItem3 direct = (ResultsItem3) adapter.getItem(1);
        // The stop after Tanta shows "Leaves directly", while Damanhur is coloured and shows its
        // own departure time of 08:22.
        assertEquals("Leaves directly", direct.getRightText());
        ResultsItem3 waits = (ResultsItem3) adapter.getItem(2);
        assertEquals("Damanhur", waits.getHeadline());
        assertTrue(waits.getColorIt());
        assertEquals("Leaves at 08:22", waits.getRightText());
        ResultsItem3 last = (ResultsItem3) adapter.getItem(4);
        assertEquals("Alexandria", last.getHeadline());
        assertEquals("09:05", last.getLeftText());
    }

    @Test
    public void aTrainNumberAloneOpensItsWholeRoute() {
        MainActivity main = launch();
        // the number-only option without the number box still searches between the two stations
        ((CheckBox) main.findViewById(R.id.checkbox3)).setChecked(true);
        pick(main, R.id.btnDepartStation, "tan", "Tanta");
        pick(main, R.id.btnArriveStation, "alex", "Alexandria");
        assertEquals(5, rows(find(main)).size());

        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
        // With the number box ticked and 931 entered, Find skips the results list and starts the
        // stops screen for the whole route.
        type(main, R.id.trainNoEditText, "931");
        click(main, R.id.btnFind);
        assertWholeRouteOf931(main);
    }

    /** The stops screen that the main screen started shows train 931's whole route. */
    static void assertWholeRouteOf931(MainActivity main) {
        Intent stops = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailedResultsActivity.class.getName(), stops.getComponent().getClassName());
        // The extras carry the train's own ends, Cairo and Mansoura, whatever stations were
        // picked.
        assertEquals("Cairo", stops.getStringExtra("StartStation"));
        assertEquals("Mansoura", stops.getStringExtra("ArriveStation"));
        DetailedResultsActivity detailed = Robolectric.buildActivity(DetailedResultsActivity.class, stops).setup().get();
        // eight stops and the filler row
        assertEquals(9, ((ListView) detailed.findViewById(R.id.listViewResults)).getAdapter().getCount());
    }

    /** Taps a drawer entry and returns what it starts. */
    static Intent drawer(MainActivity main, int position) {
        // The item id passed equals the position; idling runs any work the click posts before the
        // started intent is read.
        NavigationDrawerFragment.mDrawerListView.performItemClick(null, position, position);
        TestSupport.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aTrainLineRestrictsTheStationsAndItsSearchGivesResults() {
        MainActivity main = launch();
        Intent linesIntent = drawer(main, 1); // Lower Egypt
        // The drawer passes the category as CategoryId, 1 for this entry.
        assertEquals(1, linesIntent.getIntExtra("CategoryId", 0));
        TrainLinesActivity lines = Robolectric.buildActivity(TrainLinesActivity.class, linesIntent).setup().get();
        assertEquals("Lower Egypt", text(lines, R.id.txtViewTitle));
        ListView list = (ListView) lines.findViewById(R.id.listViewTrainLines);
        ResultsItem2 first = (ResultsItem2) list.getAdapter().getItem(0);
        assertEquals("Cairo  -  Alexandria", first.getHeadline());
        // A line's left text lists the stations between its two ends.
        assertEquals("Shubra El Kheima - Qalyub - Banha - Tanta - Kafr El Zayat", first.getLeftText());
        assertEquals("Cairo  -  Mansoura", ((ResultsItem2) list.getAdapter().getItem(1)).getHeadline());

        // Choosing the second line and returning it to the main screen limits the pickers to that
        // line's eight stations, so Alexandria is no longer offered.
        list.performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(linesIntent, Activity.RESULT_OK, shadowOf(lines).getResultIntent());
        assertEquals("Cairo - Mansoura", text(main, R.id.textTrainLine));

        click(main, R.id.btnDepartStation);
        ArrayList<String> stations = shadowOf(main).getNextStartedActivity().getStringArrayListExtra("Stations");
        assertEquals(8, stations.size());
        assertTrue(stations.contains("Talkha"));
        assertTrue(!stations.contains("Alexandria"));

        pick(main, R.id.btnDepartStation, "ban", "Banha");
        pick(main, R.id.btnArriveStation, "mans", "Mansoura");
        List<ResultsItem> rows = rows(find(main));
        // Only the three trains of the chosen line are found, 931 first.
        assertEquals(3, rows.size());
        assertEquals("931", rows.get(0).getTrainNo());
    }

    /** Taps the language item of the action bar's menu, whose title names the language to switch to. */
    static void chooseLanguageItem(MainActivity main) {
        // Idling first lets the toolbar menu be inflated; the item is invoked by id, whatever its
        // title says.
        TestSupport.idle();
        Toolbar bar = (Toolbar) main.getWindow().getDecorView().findViewById(R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.action_language, 0);
    }

    @Test
    public void theLanguageItemSwitchesToArabicAndBack() {
        MainActivity main = launch();
        chooseLanguageItem(main);
        // Choosing the language finishes the main screen and starts it anew; the restart intent is
        // built into a new activity by hand.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity arabic = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TestSupport.idle();
        // in Arabic the two buttons trade roles: the first shows the arrival station
        assertEquals("محطة الوصول", text(arabic, R.id.btnDepartStation));
        assertEquals("القطارات", shadowOf(shadowOf((android.widget.TabHost) arabic.findViewById(R.id.tabHost))
                .getSpecByTag("Tab One")).getIndicatorLabel());
        // The stations are picked through the opposite buttons, following the swapped roles noted
        // above.
        pick(arabic, R.id.btnArriveStation, "طنط", "طنطا");
        pick(arabic, R.id.btnDepartStation, "الإسك", "الإسكندرية");
        ResultsActivity results = find(arabic);
        // Masking with Gravity.RIGHT checks the right-alignment bit alone, whatever vertical
        // gravity is also set.
        assertEquals(Gravity.RIGHT, ((TextView) results.findViewById(R.id.txtResults)).getGravity() & Gravity.RIGHT);
        assertEquals("قطار 901", rows(results).get(0).getTrainNumberText());

        // A second use of the same item switches back.
        chooseLanguageItem(arabic);
        MainActivity english = Robolectric.buildActivity(MainActivity.class, shadowOf(arabic).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // the Arabic search, restored from history, now in English
        assertEquals("From", text(english, R.id.lblDepartStation));
        assertEquals("Tanta", text(english, R.id.btnDepartStation));
    }

    @Test
    public void ticketFaresFromCairoForAChosenStation() {
        MainActivity main = launch();
        // The fare screen opens from the options menu and takes its station through the same
        // SearchActivity picker.
        shadowOf(main).clickMenuItem(R.id.action_ticket_price);
        Intent fares = shadowOf(main).getNextStartedActivity();
        TicketPriceActivity screen = Robolectric.buildActivity(TicketPriceActivity.class, fares).setup().get();
        pick(screen, R.id.btnAStation, "lux", "Luxor");
        ListAdapter adult = ((ListView) screen.findViewById(R.id.listViewAdultPrices)).getAdapter();
        ListAdapter child = ((ListView) screen.findViewById(R.id.listViewChildPrices)).getAdapter();
        // Luxor has four adult fares and two child fares, and the Adult section is visible.
        assertEquals(4, adult.getCount());
        assertEquals(2, child.getCount());
        assertEquals("200.0 L.E", ((ResultsItem) adult.getItem(0)).getRightText());
        assertEquals("300.0 L.E", ((ResultsItem) adult.getItem(1)).getRightText());
        assertEquals("68.0 L.E", ((ResultsItem) child.getItem(1)).getRightText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Adult).getVisibility());
    }
}
