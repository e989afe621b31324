/*
 * Opens one train's chat room on the socket held by ChatApplication. onCreate reads username,
 * nickname and room from the launching intent, registers onNewMessage, connects, then emits a join
 * built by message(null). The send button emits the trimmed text as a new message through the same
 * builder. Each incoming new message becomes one row of the list on the UI thread. onDestroy
 * removes only this activity's listener and leaves the shared socket connected.
 */
package egypt.trains;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import egypt.trains.Chat.ChatApplication;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room of one train: joins the room on the chat server, lists the room's messages as they
 * arrive and sends what the user types.
 */
public class ChatActivity extends AppCompatActivity {

    private Socket mSocket;
    private String mUsername, mNickname, mRoom;
    private ArrayAdapter<String> mAdapter;
    private EditText mInputMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        mUsername = getIntent().getStringExtra("username");
        mNickname = getIntent().getStringExtra("nickname");
        mRoom = getIntent().getStringExtra("room");
        setTitle(getString(R.string.results_train) + " " + mRoom);

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.listViewMessages)).setAdapter(mAdapter);
        mInputMessageView = (EditText) findViewById(R.id.messageEditText);

        mSocket = ((ChatApplication) getApplication()).getSocket();
        // Registered before connecting, so messages that arrive right after the join are already
        // handled; onDestroy must pass this same listener object to off.
        mSocket.on("new message", onNewMessage);
        mSocket.connect();
        // message(null) omits the message key, so the join carries only username, nickname and
        // room.
        mSocket.emit("join", message(null));

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInputMessageView.getText().toString().trim();
                // Empty or all-space input sends nothing and leaves the box untouched.
                if (text.equals("")) {
                    return;
                }
                mInputMessageView.setText("");
                mSocket.emit("new message", message(text));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSocket.off("new message", onNewMessage);
    }

    /**
     * Builds the payload for both join and new message; a null text leaves the message field out.
     */
    private JSONObject message(String text) {
        JSONObject data = new JSONObject();
        try {
            data.put("username", mUsername);
            data.put("nickname", mNickname);
            data.put("room", mRoom);
            if (text != null) {
                data.put("message", text);
            }
        } catch (JSONException e) {
        }
        return data;
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO calls listeners on its own thread, so the adapter is touched only inside
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    try {
                        // Each row reads nickname, colon, text, for example "Omar: hi Sara"; a
                        // payload missing either key adds no row.
                        mAdapter.add(data.getString("nickname") + ": " + data.getString("message"));
                    } catch (JSONException e) {
                    }
                }
            });
        }
    };
}
