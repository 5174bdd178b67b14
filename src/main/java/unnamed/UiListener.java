package unnamed;

/**
 * Declared by the HUD's scene part; nothing is called through it.
 */
public interface UiListener {
}
