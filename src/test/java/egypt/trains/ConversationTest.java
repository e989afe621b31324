/*
 * Drives MainActivity under Robolectric against the server ChatServer starts, covering train
 * subscriptions, the chat room, the Conversation tab's Find button and the timetable version
 * check. Replies arrive on other threads, so tests block in waitFor on toasts, list counts or
 * socket state instead of asserting at once. Each ChatServer is opened in try-with-resources, so
 * it closes when its test ends, even on failure. Subscription changes are checked both in
 * DatabaseLayer and in the drawer badge, so the two must agree.
 */
package egypt.trains;

import static egypt.trains.TestSupport.click;
import static egypt.trains.TestSupport.launch;
import static egypt.trains.TestSupport.type;
import static egypt.trains.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import egypt.trains.TestSupport.ChatServer;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Conversation tab's jobs, against the stand-in server of stubs/chat-server. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    /**
     * Types the train and the nickname Sara, then blocks until the success toast for that train
     * shows, for example "Successfully subscribed to train 901".
     */
    private static void subscribe(MainActivity main, String train) throws InterruptedException {
        type(main, R.id.trainNoEditText2, train);
        type(main, R.id.nicknameEditText, "Sara");
        click(main, R.id.btnSubscribe);
        waitFor(() -> ("Successfully subscribed to train " + train).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String subscriptionsBadge() {
        // Index 5 is the sixth drawer entry, whose counter these tests read as the subscription
        // count.
        return MainActivity.mNavigationDrawerFragment.navDrawerItems.get(5).getCount();
    }

    @Test
    public void subscribingToATrainIsStoredOnceAndCounted() throws Exception {
        try (ChatServer server = new ChatServer("57")) {
            MainActivity main = launch();
            subscribe(main, "901");
            assertEquals(1, new DatabaseLayer(main).getSubscriptionsCount());
            assertEquals("1", subscriptionsBadge());

            // The field still holds 901, so a second click must be refused and the count stay at
            // 1.
            click(main, R.id.btnSubscribe);
            waitFor(() -> "You already subscribed to this Train".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, new DatabaseLayer(main).getSubscriptionsCount());
        }
    }

    @Test
    public void subscribingNeedsATrainOfTheTimetable() {
        MainActivity main = launch();
        // Both refusals come back synchronously with no ChatServer started: first an empty field,
        // then a number that is not in the timetable.
        click(main, R.id.btnSubscribe);
        assertEquals("please Add Train Number", ShadowToast.getTextOfLatestToast());
        type(main, R.id.trainNoEditText2, "12345");
        click(main, R.id.btnSubscribe);
        assertEquals("please Add a correct Train Number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new DatabaseLayer(main).getSubscriptionsCount());
    }

    @Test
    public void unsubscribingRemovesTheSelectedTrains() throws Exception {
        try (ChatServer server = new ChatServer("57")) {
            MainActivity main = launch();
            subscribe(main, "901");
            subscribe(main, "931");

            SubscriptionActivity subscriptions = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
            ListView list = (ListView) subscriptions.findViewById(R.id.list2);
            assertEquals(2, list.getAdapter().getCount());
            // Row 0 here is train 931, so deleting it leaves only 901, whose row reads Cairo to
            // Alexandria.
            TestSupport.deleteRows(list, 0);

            waitFor(() -> "Successfully un-subscribed from train 931".equals(ShadowToast.getTextOfLatestToast()));
            ListAdapter rows = list.getAdapter();
            assertEquals(1, rows.getCount());
            assertEquals("Cairo  to   Alexandria", rows.getItem(0));
            assertEquals(1, new DatabaseLayer(main).getSubscriptionsCount());
            assertEquals("1", subscriptionsBadge());
        }
    }

    @Test
    public void chatMessagesReachEveryoneInTheTrainsRoomOnly() throws Exception {
        try (ChatServer server = new ChatServer("57")) {
            MainActivity main = launch();
            type(main, R.id.trainNoEditText2, "901");
            type(main, R.id.nicknameEditText, "Sara");
            click(main, R.id.btnChat);
            // The Chat intent is captured, not followed: it must carry the train as room and the
            // UUID stored by DatabaseLayer as username.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("901", intent.getStringExtra("room"));
            assertEquals(new DatabaseLayer(main).getUUID(), intent.getStringExtra("username"));

            // The captured intent builds the chat screen, so ChatActivity joins room 901 on the
            // app's shared socket.
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
            ListView messages = (ListView) chat.findViewById(R.id.listViewMessages);
            List<String> heardBySameRoom = new ArrayList<>();
            // Two more clients, each on its own connection: Omar joins the same room 901, Mona
            // joins 934.
            Socket sameRoom = passenger("901", "Omar", heardBySameRoom);
            Socket otherRoom = passenger("934", "Mona", new ArrayList<>());
            waitFor(() -> sameRoom.connected() && otherRoom.connected());
            Thread.sleep(200); // their joins reach the server before the app's message

            type(chat, R.id.messageEditText, "hello");
            click(chat, R.id.btnSend);
            // Sara's message must show in the app's own list and also reach Omar in the same room.
            waitFor(() -> messages.getAdapter().getCount() == 1 && heardBySameRoom.size() == 1);
            assertEquals("Sara: hello", messages.getAdapter().getItem(0));

            // Mona's message is sent to room 934 before Omar's, so if room separation failed it
            // would be at risk of arriving first or as an extra row.
            otherRoom.emit("new message", message("934", "Mona", "wrong train"));
            sameRoom.emit("new message", message("901", "Omar", "hi Sara"));
            waitFor(() -> messages.getAdapter().getCount() == 2);
            // After the second row appears the test waits longer and runs pending main-thread
            // work, so a late delivery of Mona's message would show as a third row.
            Thread.sleep(300);
            TestSupport.idle();
            assertEquals(2, messages.getAdapter().getCount());
            assertEquals("Omar: hi Sara", messages.getAdapter().getItem(1));
            sameRoom.close();
            otherRoom.close();
        }
    }

    private static Socket passenger(String room, String nickname, List<String> heard) throws Exception {
        IO.Options own = new IO.Options();
        own.forceNew = true; // a connection of its own, not the app's shared one
        Socket socket = IO.socket("http://127.0.0.1:3000", own);
        // Records the raw payload of every message this client hears.
        socket.on("new message", args -> heard.add(args[0].toString()));
        socket.connect();
        // Emitted right after connect; Socket.IO buffers emits until the connection is up.
        socket.emit("join", message(room, nickname, null));
        return socket;
    }

    private static JSONObject message(String room, String nickname, String text) throws Exception {
        // Built like ChatActivity's payload; put with a null text removes the message key, so a
        // join carries none.
        return new JSONObject().put("username", nickname).put("nickname", nickname).put("room", room).put("message", text);
    }

    @Test
    public void findInConversationOpensTheTrainsStopsAndRemembersTheRoom() {
        MainActivity main = launch();
        type(main, R.id.trainNoEditText2, "931");
        click(main, R.id.btnFind2);
        // Find in this tab must show train 931's full route, as TimetableTest checks.
        TimetableTest.assertWholeRouteOf931(main);

        // A fresh launch must show the train number typed before, so the field's value persists
        // across launches.
        MainActivity again = launch();
        assertEquals("931", ((android.widget.TextView) again.findViewById(R.id.trainNoEditText2)).getText().toString());
    }

    @Test
    public void onlyANewerTimetableOnTheServerOpensTheUpdateScreen() throws Exception {
        // With no ChatServer started no activity is launched; the sleep and idle give the check
        // time to finish.
        launch();
        Thread.sleep(1000);
        TestSupport.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The value passed to ChatServer decides the outcome: with 57 nothing opens, with 58
        // UpdateActivity opens.
        try (ChatServer server = new ChatServer("57")) {
            launch();
            Thread.sleep(1000);
            TestSupport.idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }

        try (ChatServer server = new ChatServer("58")) {
            launch();
            // peek waits without consuming, so getNextStartedActivity below still returns the
            // update intent.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
            UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
            // The update button must aim at the market URI of this package.
            click(screen, R.id.btnUpdate);
            assertEquals("market://details?id=egypt.trains", shadowOf(screen).getNextStartedActivity().getDataString());
        }
    }
}
