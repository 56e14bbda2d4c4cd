package app.format;

/**
 * Holds the chat connection of the open chat; there is none until a chat is opened.
 */
public class ChatManager {

    private static ChatManager sInstance;

    public static ChatManager getInstance() {
        return sInstance;
    }

    public void reconnectIfDisconnected() {
    }

    public void disconnect() {
    }
}
