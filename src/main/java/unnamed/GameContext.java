package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The network session. A request is built with openPacket(code), its body is written into the
 * returned stream, and send() queues it framed as a 16-bit length, then the 16-bit code and the
 * body. SocketWriter sends the queue every sendInterval ticks (sendPending), or a keep-alive
 * (5120) when nothing is queued. The bytes last sent stay in outBuffer and are sent again after a
 * failure.
 */
public class GameContext {
    /** Address from the JAD property server-url, set by the MIDlet. Replaces GameConfig.loginUrl. */
    public static String serverUrl;

    /** The string table the packet readers take their texts from. */
    public static StringTable stringTable = new StringTable("TempFaceDictTwo.bin");

    public static boolean available;
    public static Object selection;

    /** The session; set to null (MenuController) so that the next getInstance starts a fresh one. */
    public static GameContext instance;

    /**
     * The request each thread is writing, by thread: SocketWriter builds its keep-alive on its own
     * thread, and one shared buffer let it overwrite a request between openPacket and send.
     */
    private static Hashtable packetBuffers = new Hashtable();

    private static Vector serviceUrls = new Vector();

    public Transport connection = NetworkConnection.getInstance();

    /** 1 for the login and game sockets; 2 is the HTTP choice, also opened as a socket here. */
    public byte channel;
    private String url;

    public boolean connected;
    public boolean connecting;
    public boolean busy;
    public boolean needsRefresh;
    public int timeout;
    public long connectStartTime;
    public long connectedTime;

    /** Keep-alives and queued requests go out while set (also on a fresh session over a running connection). */
    public boolean sending = true;
    /** Set while the client exits: a loss of the connection is then not reported. */
    public boolean exiting;
    /** The state of a session without connection; setScreen(startScreen) ends the session. */
    public final byte startScreen = 0;
    public short sendTick;
    public int sendInterval = 700;
    public boolean ackPending;
    public boolean reconnecting;
    public boolean reconnectPending;
    public boolean retrying;
    public boolean canRetry;
    public int failCount;
    public byte[] outBuffer = new byte[0];
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public long lastActivity;
    public long pauseTime;
    public boolean timeoutEnabled;
    public boolean notifyOnTimeout = true;
    public boolean timedOut;

    public static GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }
        return instance;
    }

    /**
     * Starts a request: the code is written first, the caller writes the body, send() or flush()
     * finishes it.
     */
    public static DataOutputStream openPacket(short code) {
        ByteArrayOutputStream packetBytes = new ByteArrayOutputStream();
        DataOutputStream packetOut = new DataOutputStream(packetBytes);
        packetBuffers.put(Thread.currentThread(), packetBytes);
        try {
            packetOut.writeShort(code);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return packetOut;
    }

    /** Queues the open request; it goes out with the next sendPending. */
    public synchronized void send() {
        byte[] packet = ((ByteArrayOutputStream) packetBuffers.remove(Thread.currentThread())).toByteArray();
        pending.write(packet.length >> 8);
        pending.write(packet.length);
        pending.write(packet, 0, packet.length);
        ackPending = true;
    }

    /** Queues the open request and has the writer send the queue at once. */
    public void flush() {
        send();
        reconnecting = true;
    }

    /** Asks the writer to send the queue on its next pass. */
    public void sendPending() {
        reconnecting = true;
    }

    /** The writer is about to send new data: the queue becomes outBuffer. */
    public synchronized void resetSession() {
        outBuffer = pending.toByteArray();
        pending.reset();
        ackPending = false;
    }

    public void onPacketSent() {
        lastActivity = System.currentTimeMillis();
        connecting = false;
        canRetry = true;
    }

    /** Opens the first connection. The address is host:port, optionally with a path after it. */
    public void connect(byte channel, String address) {
        if (serverUrl != null) {
            address = serverUrl;
        }
        this.channel = channel;
        if (connection.isRunning()) {
            stopConnection();
        }
        open(address);
    }

    /**
     * Moves the session to another server (message 751). What is still queued goes to the old
     * server first. After the move a lost connection is reopened once (restart).
     */
    public void connectTo(byte channel, String address) {
        this.channel = channel;
        busy = true;
        connected = false;
        resetSession();
        try {
            connection.send(outBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        outBuffer = new byte[0];
        stopConnection();
        open(address);
        retrying = true;
        canRetry = true;
    }

    /** Reopens the same address after a failure and sends outBuffer again. */
    public synchronized void restart() {
        canRetry = false;
        connection.setRunning(false);
        new Thread() {
            public void run() {
                stopConnection();
                open(url);
                // Not a fresh send: the writer must not replace outBuffer before sending it again.
                NetworkConnection.getInstance().retryCount = 1;
                reconnectPending = true;
            }
        }.start();
    }

    /** Message 5121 (kicked): with startScreen the connection is closed before the server closes it. */
    public void setScreen(byte state) {
        if (state == startScreen) {
            disconnect();
        }
    }

    public void disconnect() {
        connection.setRunning(false);
        connection.disconnect();
        sending = false;
        connected = false;
        timeoutEnabled = false;
        reconnecting = false;
        reconnectPending = false;
    }

    /**
     * Ends the session and shows the connection-lost message. A loss reported by a connection
     * that was already stopped is ignored.
     */
    public synchronized void handleConnectionLoss(Transport lost) {
        if (exiting || !lost.isRunning()) {
            return;
        }
        disconnect();
        retrying = false;
        GameCanvas.getInstance().setDialogOpen(false);
        GameData.getInstance().isSaving = true;
        ScreenManager.getInstance().setScreen((byte) 7);
        MenuController.getInstance().sendAction((byte) 7,
                NetworkConnection.getInstance().stringTable.get(timedOut ? 125 : 124), (byte) 2);
    }

    /** Stops the reader and writer threads and closes the streams. */
    private void stopConnection() {
        connection.setRunning(false);
        connection.disconnect();
        try {
            // The reader polls without pause and the writer every 5 ms; both leave their loop.
            Thread.sleep(200L);
        } catch (InterruptedException e) {
        }
    }

    private void open(String address) {
        url = address;
        reconnecting = false;
        reconnectPending = false;
        failCount = 0;
        sendTick = 0;
        timedOut = false;
        // A path after host:port (as in GameConfig.loginUrl) is not part of a socket address.
        String host = address.startsWith("socket://") ? address.substring("socket://".length()) : address;
        if (host.indexOf('/') != -1) {
            host = host.substring(0, host.indexOf('/'));
        }
        connection.setUrl(host);
        connection.setRunning(true);
        connection.connect();
        sending = true;
        timeoutEnabled = true;
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Collects the service addresses of message 780; after the last one each is requested once
     * over HTTP, in a background thread.
     */
    public static void addServiceUrl(String address, boolean last) {
        serviceUrls.addElement(address);
        if (last) {
            final Vector urls = serviceUrls;
            serviceUrls = new Vector();
            new Thread() {
                public void run() {
                    for (int i = 0; i < urls.size(); i++) {
                        try {
                            HttpConnection http = (HttpConnection) Connector.open((String) urls.elementAt(i));
                            try {
                                debugLog((String) urls.elementAt(i) + " " + http.getResponseCode());
                            } finally {
                                http.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    public static void debugLog(String text) {
        Logger.getInstance().log(text);
    }
}
