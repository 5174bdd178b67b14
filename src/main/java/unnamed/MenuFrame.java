package unnamed;

/**
 * Menu entry of a frame: its slot and kind.
 */
public class MenuFrame {
    public byte slot;
    public int kind;
}
