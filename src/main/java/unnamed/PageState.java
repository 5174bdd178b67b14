package unnamed;

/**
 * One page of a paged text view: its text, caption and items, with cursor and scroll position.
 */
public class PageState {
    public String text;
    public String caption;
    public String[] items;
    public int[] effectIds;
    public short cursor;
    public short scroll;
}
