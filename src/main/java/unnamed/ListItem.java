package unnamed;

/**
 * Entry of a settings/option list: label, text, type and value.
 */
public class ListItem {
    public String label;
    public String text;
    public byte type;
    public int value;
}
