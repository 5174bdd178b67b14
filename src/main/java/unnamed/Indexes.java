package unnamed;

/**
 * Avatar part numbers (Unit.setPart) filled from the appearance tables of packet 738, in the order
 * the parts follow each other in a player record (PacketHandler.readOtherPlayer): table 31, per
 * profession, holds parts 3, 8 and 2 (3 and 2 carry one more byte on the wire); table 30, per sex
 * and camp, holds the remaining parts 5, 9 and 10.
 */
public class Indexes {
    public static final short[] table30Ids = {5, 9, 10};
    public static final short[] table31Ids = {3, 8, 2};
}
