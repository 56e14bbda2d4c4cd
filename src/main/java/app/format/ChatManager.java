/*
 * Syncs the support chat between the local database and each chat server named in the expositions'
 * configurations. Every background task goes through one single-thread executor, so syncs, socket
 * opens and socket closes run one at a time in the order they were queued, and the socket fields
 * are written only on that thread. Upload, fetch and socket all get their per-server token through
 * token(), which caches it in mTokens for the life of the instance. No work is done until a user
 * is signed in, because database() returns null before that.
 */
package app.format;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranomex.cemat_russia.communicator.BackendCommunicator;
import com.dranomex.cemat_russia.communicator.CommunicatorFactory;
import com.dranomex.cemat_russia.communicator.RawAddChatMessage;
import com.dranomex.cemat_russia.communicator.RawApiAnswer;
import com.dranomex.cemat_russia.communicator.RawGetChatHistory;
import com.dranomex.cemat_russia.communicator.RawGetChatToken;
import com.dranomex.cemat_russia.service.ServiceDranomexApi;
import com.dranomex.cemat_russia.workers.ws.EchoWebSocketListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db2.ChatMessageDao;
import app.db2.ChatReadReceipt;
import app.db2.ChatReadReceiptDao;
import app.db2.ExpoConfig;
import app.db2.ExpositionDao;
import app.db2.Person;
import app.session.AppSession;
import logging.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * The chat with the exposition's support. The chat server of an exposition is named in its
 * configuration (SUPPORT.CHAT_API, and SUPPORT.CHAT_WSS for the live socket). syncHistory sends
 * what the user wrote or deleted and the read marks, then fetches the messages since the newest
 * one kept; new messages are announced with NEW_CHAT_MSG. While the app is in the foreground a
 * socket to CHAT_WSS (when configured) triggers a sync on every frame the server pushes.
 */
public class ChatManager {
    private static final String LOG_TAG = "ChatManager";
    /** The support side of the chat; the user's own messages go to it. */
    public static final long SUPPORT_USER_ID = -100;

    private static ChatManager sInstance;

    private final Context mContext;
    /**
     * A single thread, so two syncHistory calls never overlap and a disconnect queued after a
     * reconnect runs after it.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /** Chat token per chat server URL. */
    private final HashMap<String, String> mTokens = new HashMap<>();
    private OkHttpClient mSocketClient;
    private WebSocket mSocket;
    /**
     * Set as soon as newWebSocket returns, before the handshake is done, and cleared by disconnect
     * or by onClosed of the current socket.
     */
    private boolean mConnected = false;

    private ChatManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The chat of the running app; null until the app's settings were opened. */
    public static synchronized ChatManager getInstance() {
        Context app = AppPrefs.getAppContext();
        // Instances are compared by application context; a new instance starts with an empty token
        // cache and no socket.
        if (app != null && (sInstance == null || sInstance.mContext != app.getApplicationContext())) {
            sInstance = new ChatManager(AppPrefs.getAppContext());
        }
        return sInstance;
    }

    /** Sends and fetches the chat in the background. */
    public void syncHistory() {
        mExecutor.execute(() -> {
            try {
                SQLiteDatabase db = database();
                if (db == null) return;
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                communicator.initialize(mContext);
                // Uploads run before the fetch, so deletions and read marks reach the server
                // before the history is asked for.
                uploadPending(db, communicator);
                if (fetchHistory(db, communicator)) {
                    // The status is sent only when fetchHistory inserted at least one new row.
                    ServiceDranomexApi.sendStatus(mContext, "NEW_CHAT_MSG", 200);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "syncHistory", e);
            }
        });
    }

    /**
     * Sends the messages written here (no server id yet), the deletions (trash = 1) and the
     * queued read marks. Called by the upload of the app's data as well.
     */
    public synchronized boolean uploadPending(SQLiteDatabase db, BackendCommunicator communicator) {
        boolean res = false;
        String lang = AppPrefs.getInstance(mContext).getDesiredLanguage();
        ChatMessageDao messages = new ChatMessageDao(db, lang);
        for (Object o : messages.getPendingUploads()) {
            Person msg = (Person) o;
            String url = chatApi(db, msg.getExpoId());
            String token = token(url, communicator);
            if (token == null) continue;
            // Pending rows keep the server id in companyId. A value of 0 or less means the message
            // was never sent, so it is sent now; a positive value means the row is pending because
            // the user deleted it.
            if (msg.getCompanyId() <= 0) {
                RawAddChatMessage answer = communicator.addChatMessage(url, msg.getExpoId(),
                        msg.getToUser() != 0 ? msg.getToUser() : SUPPORT_USER_ID, msg.getMessage(), token);
                // Only an OK answer with a positive id counts; any other answer leaves the row
                // pending, and it is tried again on the next call.
                if (answer != null && "OK".equals(answer.RES) && answer.chat_msg_id > 0) {
                    msg.setCompanyId(answer.chat_msg_id);
                    if (msg.getToUser() == 0) msg.setToUser(SUPPORT_USER_ID);
                    msg.setToUpload(false);
                    messages.replace(msg);
                    res = true;
                }
            } else {
                RawApiAnswer answer = communicator.delChatMsg(url, token, String.valueOf(msg.getCompanyId()));
                if (answer != null && "OK".equals(answer.RES)) {
                    // The server id is the key here, the same one fetchHistory uses for items the
                    // server reports as trashed.
                    messages.deleteById((int) msg.getCompanyId());
                    res = true;
                }
            }
        }
        ChatReadReceiptDao receipts = new ChatReadReceiptDao(db, lang);
        ExpositionDao expositions = new ExpositionDao(db, lang);
        // Read marks are not tied to an exposition, so each one is sent to every distinct chat
        // server. The set keeps a server shared by several expositions from getting the same mark
        // twice.
        HashSet<String> urls = new HashSet<>();
        for (Object o : expositions.getMapById().values()) {
            String url = ((ExpoConfig) o).getChatApi(mContext);
            if (!TextUtils.isEmpty(url)) urls.add(url);
        }
        for (Object o : receipts.getAll()) {
            ChatReadReceipt receipt = (ChatReadReceipt) o;
            boolean sent = false;
            for (String url : urls) {
                String token = token(url, communicator);
                if (token == null) continue;
                RawApiAnswer answer = communicator.setChatRead(url, token, receipt.getIds());
                // One OK from any server is enough: with two servers where the first fails and the
                // second answers OK, sent ends up true.
                sent |= answer != null && "OK".equals(answer.RES);
            }
            if (sent) {
                // The id list "5,7" becomes "5','7", the form markReadByIds is given here.
                messages.markReadByIds(receipt.getIds().replace(",", "','"));
                // A receipt is removed only after it was sent, so an unsent one stays queued for
                // the next call.
                receipts.deleteByIds(String.valueOf(receipt.getId()));
                res = true;
            }
        }
        return res;
    }

    /** Fetches from every chat server the messages newer than the newest kept; true if any came. */
    private boolean fetchHistory(SQLiteDatabase db, BackendCommunicator communicator) {
        String lang = AppPrefs.getInstance(mContext).getDesiredLanguage();
        ChatMessageDao messages = new ChatMessageDao(db, lang);
        HashMap<String, Long> starts = new HashMap<>();
        for (Object o : new ExpositionDao(db, lang).getMapById().values()) {
            ExpoConfig expo = (ExpoConfig) o;
            String url = expo.getChatApi(mContext);
            if (TextUtils.isEmpty(url)) continue;
            // The newest server id kept for this exposition's chat with support, or 0 when none is
            // kept, in which case the whole history is asked for.
            long newest = 0;
            for (Object m : messages.searchMessages(expo.getId(), SUPPORT_USER_ID, null)) {
                newest = Math.max(newest, ((Person) m).getCompanyId());
            }
            // Expositions sharing a server get the smallest start, so none misses messages. With
            // newest ids 120 and 90 on one URL the start is 90, so 91 to 120 arrive again and only
            // rows that insertIgnore reports as inserted count as new.
            Long start = starts.get(url);
            starts.put(url, start == null ? newest : Math.min(start, newest));
        }
        AppSession session = AppSession.getInstance();
        boolean added = false;
        for (Map.Entry<String, Long> e : starts.entrySet()) {
            String token = token(e.getKey(), communicator);
            if (token == null) continue;
            RawGetChatHistory history = communicator.getChatHistory(e.getKey(), token,
                    AppPrefs.getInstance(mContext).getServerToken(), session.getAvatar(),
                    session.getFirstName(), session.getSecondName(), session.getLastName(),
                    session.getCompany(), null, e.getValue());
            // A server that fails or returns no items is skipped, and its messages are asked for
            // again on the next sync.
            if (history == null || history.RECORDITEMS == null) continue;
            // One transaction per server, so a batch is committed as a whole, or not at all if an
            // item throws.
            db.beginTransactionNonExclusive();
            try {
                for (RawGetChatHistory.ChatMsgItem item : history.RECORDITEMS) {
                    Person msg = item.toChatMsg();
                    // The server id goes to the "id" column and the row gets a local _id; the
                    // chat server counts "sent" in seconds.
                    msg.setId(0);
                    msg.setCompanyId(item.id);
                    msg.setSent(item.sent * 1000);
                    // The read date is scaled the same way; a 0 stays 0.
                    msg.setReadDate(item.readDate * 1000);
                    msg.setPublished(1);
                    // Items the server reports as trashed remove the local copy and never count as
                    // new.
                    if (item.trash == 1) {
                        messages.deleteById((int) item.id);
                    } else if (messages.insertIgnore(msg) > 0) {
                        added = true;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return added;
    }

    /** Opens the live socket of the chat when it is configured and not open yet. */
    public void reconnectIfDisconnected() {
        mExecutor.execute(() -> {
            if (mConnected) return;
            try {
                SQLiteDatabase db = database();
                if (db == null) return;
                String lang = AppPrefs.getInstance(mContext).getDesiredLanguage();
                for (Object o : new ExpositionDao(db, lang).getMapById().values()) {
                    ExpoConfig expo = (ExpoConfig) o;
                    String wss = expo.getChatWss(mContext);
                    String api = expo.getChatApi(mContext);
                    // Both URLs are needed, because the socket is authorized with the token from
                    // the API server.
                    if (TextUtils.isEmpty(wss) || TextUtils.isEmpty(api)) continue;
                    BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                    communicator.initialize(mContext);
                    String token = token(api, communicator);
                    if (token == null) continue;
                    // One client is created on first use and reused for every later socket.
                    if (mSocketClient == null) mSocketClient = new OkHttpClient();
                    // The holder lets onClosed compare its own socket with mSocket, so a late
                    // close of an older socket does not clear a newer one.
                    final WebSocket[] self = new WebSocket[1];
                    self[0] = mSocketClient.newWebSocket(new Request.Builder().url(wss).build(),
                            new EchoWebSocketListener(token, new EchoWebSocketListener.Callback() {
                                @Override
                                public void onMessage(String text) {
                                    // The frame's text is not read; each frame only queues a full
                                    // sync on the executor.
                                    syncHistory();
                                }

                                @Override
                                public void onClosed() {
                                    // Posted to the executor so mSocket and mConnected are changed
                                    // on the same thread as in the other tasks.
                                    mExecutor.execute(() -> {
                                        if (mSocket == self[0]) {
                                            mSocket = null;
                                            mConnected = false;
                                        }
                                    });
                                }
                            }));
                    mSocket = self[0];
                    mConnected = true;
                    // Only the first exposition found with both URLs gets a socket, so at most one
                    // socket is opened by each call.
                    break;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "reconnectIfDisconnected", e);
            }
        });
    }

    /** Closes the live socket (the app went to the background). */
    public void disconnect() {
        mExecutor.execute(() -> {
            if (mSocket != null) {
                // Code 1000 is the normal closure code of the WebSocket protocol.
                mSocket.close(1000, null);
                mSocket = null;
            }
            // Cleared even when no socket was open, so the next reconnectIfDisconnected tries
            // again.
            mConnected = false;
        });
    }

    /** The signed-in user's database, or null before sign-in. */
    private SQLiteDatabase database() {
        AppSession session = AppSession.getInstance();
        if (session.getUser() == null) return null;
        return DatabaseManager.getInstance(mContext, session.getDatabaseName()).getDatabase();
    }

    private String chatApi(SQLiteDatabase db, long expoId) {
        // Returns null when the exposition is unknown or has no chat API; token() then returns
        // null and the message stays pending.
        ExpoConfig expo = new ExpositionDao(db, AppPrefs.getInstance(mContext).getDesiredLanguage()).getById(expoId);
        return expo == null ? null : expo.getChatApi(mContext);
    }

    /** The chat token of the user at this chat server, asked once per server. */
    private synchronized String token(String url, BackendCommunicator communicator) {
        if (TextUtils.isEmpty(url)) return null;
        String token = mTokens.get(url);
        if (token != null) return token;
        long userId = AppSession.getInstance().getUserId();
        String deviceKey = AppPrefs.getInstance(mContext).getDeviceKey();
        // The last argument hashes the user id joined to the device key, so user 42 with key "abc"
        // hashes "42abc".
        RawGetChatToken answer = communicator.getChatToken(url, userId, deviceKey, Logger.hash(userId + deviceKey));
        if (answer == null || !"OK".equals(answer.RES) || TextUtils.isEmpty(answer.token)) return null;
        mTokens.put(url, answer.token);
        return answer.token;
    }
}
