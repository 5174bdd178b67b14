package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class NetworkConnection implements Transport {
    /**
     * Loop condition for both SocketReader and SocketWriter; clearing it ends each loop after its
     * current pass.
     */
    public boolean running;
    StringTable stringTable = new StringTable("TempFaceDictTwo.bin");

    private static NetworkConnection instance;

    private String url;
    private long lastActivity = 0L;
    private volatile OutputStream outputStream;
    private SocketConnection connection;
    /**
     * Package-private so SocketReader can poll available() on it directly.
     */
    volatile DataInputStream inputStream;
    /**
     * Failure count shared by both threads; connect and a successful resend in SocketWriter reset
     * it to zero.
     */
    byte retryCount;

    private static byte flag = 0;

    private SocketWriter writer;
    private SocketReader reader;

    public static NetworkConnection getInstance() {
        if (instance == null) {
            instance = new NetworkConnection();
        }
        return instance;
    }

    public void setUrl(String url) {
        if (url != null) {
            if (url.startsWith("socket://")) {
                this.url = url.substring("socket://".length(), url.length());
            } else {
                this.url = url;
            }
            this.url = "socket://" + this.url;
        }
    }

    public void send(byte[] data) throws IOException {
        outputStream.write(data);
        outputStream.flush();
    }

    public void closeStreams() {
        try {
            // The streams are closed only when both are non-null; the socket is closed separately
            // either way.
            if (outputStream != null && inputStream != null) {
                outputStream.close();
                inputStream.close();
                outputStream = null;
                inputStream = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        closeStreams();
    }

    public void connect() {
        try {
            GameContext.getInstance().connectStartTime = System.currentTimeMillis();
            GameContext.getInstance().connectedTime = 0L;
            GameContext.getInstance().connecting = true;

            connection = (SocketConnection) Connector.open(url);

            GameContext.getInstance().connectedTime = System.currentTimeMillis();
            outputStream = connection.openOutputStream();
            inputStream = connection.openDataInputStream();

        } catch (Exception e) {
            // Connection failed
        }

        writer = new SocketWriter(this);
        reader = new SocketReader(this);

        // The counter is cleared before the threads start, so the first failure they see counts as
        // 1.
        retryCount = 0;
        writer.start();
        reader.start();
    }

    public byte[] readPacket() {
        int length = 0;
        byte[] data = null;

        if (inputStream == null) {
            return null;
        }

        try {
            // The mask turns the signed short into 0..65535; bytes 0xFF 0xFE read as -2 and become
            // 65534.
            length = inputStream.readShort() & 65535;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // readFully blocks until the whole body arrives.
            data = new byte[length];
            inputStream.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
