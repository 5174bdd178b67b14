package unnamed;

/**
 * Progress of the quest the player chose to track (the "track" command of the quest panel).
 * Choosing a quest starts its tracking over.
 */
public class QuestTracker {
    /** Index of the tracked quest's next goal. */
    public static int step;

    public static void reset() {
        step = 0;
    }
}
