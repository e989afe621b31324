package egypt.trains;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import egypt.trains.Chat.ChatApplication;

import io.socket.client.IO;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as a user does, and the stand-in chat server where a test needs it. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts MainActivity from the launcher intent. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; socket and network replies come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
            idle();
        }
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Checks rows of a multi-select list and taps Delete in the action mode that opens. */
    static void deleteRows(ListView list, int... positions) {
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        actionItem(list, R.id.item_delete);
    }

    /** Taps an item of the action mode that checking a row of a multi-select list opened. */
    static void actionItem(ListView list, int itemId) {
        AbsListView.MultiChoiceModeListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(list, "mMultiChoiceModeCallback"), "mWrapped");
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        listener.onActionItemClicked(mode, new RoboMenuItem(itemId));
    }

    /** The stand-in server of stubs/chat-server on 127.0.0.1:3000, reporting the given timetable version. */
    static final class ChatServer implements AutoCloseable {
        private final Process process;

        ChatServer(String version) throws IOException, InterruptedException {
            // Socket.IO caches connections per address across tests: the app starts on a fresh one.
            ((Map<?, ?>) ReflectionHelpers.getStaticField(IO.class, "managers")).clear();
            ProcessBuilder builder = new ProcessBuilder("node", "stubs/chat-server/server.js")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
            builder.environment().put("DB_VERSION", version);
            process = builder.start();
            long end = System.currentTimeMillis() + 10000;
            while (true) {
                try (Socket probe = new Socket("127.0.0.1", 3000)) {
                    return;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        process.destroy();
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
        }

        /** Also drops the app's connection. */
        @Override
        public void close() throws InterruptedException {
            ((ChatApplication) RuntimeEnvironment.getApplication()).getSocket().disconnect();
            process.destroy();
            process.waitFor();
        }
    }
}
