package unnamed;

/**
 * A flag entity of the map (flagTable), registered with GameHud.addItem and drawn and updated
 * like any role.
 */
public class Item2 extends Role {
}
