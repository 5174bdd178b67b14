package unnamed;

import java.io.IOException;

/**
 * The connection GameContext drives. NetworkConnection is the socket implementation.
 */
public interface Transport {
    void setUrl(String url);

    void connect();

    void disconnect();

    void send(byte[] data) throws IOException;

    boolean isRunning();

    void setRunning(boolean running);
}
