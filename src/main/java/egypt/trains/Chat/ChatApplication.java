package egypt.trains.Chat;

import android.app.Application;

import egypt.trains.R;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

/**
 * Holds the one Socket.IO connection the app shares, to the server named by server_url.
 */
public class ChatApplication extends Application {

    private Socket mSocket;

    public Socket getSocket() {
        if (mSocket == null) {
            try {
                mSocket = IO.socket(getString(R.string.server_url));
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
        return mSocket;
    }
}
