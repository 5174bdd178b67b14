package unnamed;

/**
 * Holder of the local player for the callers that reach the hero as Player.instance (map
 * walking) or Player.current (character panel): both are the hero, set by the Hero constructor
 * together with Hero.instance.
 */
public class Player {
    public static Hero instance;
    public static Hero current;
}
