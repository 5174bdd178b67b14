package unnamed;

/**
 * Counts of the scene: how many hidden entities have been shown again (PacketHandler5, 11544).
 */
public class SceneStats {
    private static SceneStats instance;

    public int visibleCount;

    public static SceneStats getInstance() {
        if (instance == null) {
            instance = new SceneStats();
        }
        return instance;
    }
}
