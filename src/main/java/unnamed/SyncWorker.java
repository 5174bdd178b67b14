package unnamed;

/**
 * Canvas side of the chat form's extra command: the form is kept and screen 11 is shown.
 */
public class SyncWorker {
    private static SyncWorker instance;

    public static SyncWorker getInstance() {
        if (instance == null) {
            instance = new SyncWorker();
        }
        return instance;
    }

    public void open() {
        ScreenManager.getInstance().open(11);
    }
}
