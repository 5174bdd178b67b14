package unnamed;

/**
 * A task waiting to run when the login finishes; cancelled when the server closes the login
 * (packet 1030). getInstance is null while nothing waits.
 */
public class PendingTask {
    private static PendingTask instance;

    public static PendingTask getInstance() {
        return instance;
    }

    public void cancel() {
        instance = null;
    }
}
