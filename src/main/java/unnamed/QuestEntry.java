package unnamed;

/**
 * Entry of a quest tab list: title, text and hint.
 */
public class QuestEntry {
    public String title;
    public String text;
    public String hint;
}
