package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Declared by the panel screens. Its constants give the screen size and text metrics; they are
 * read after GameCanvas has measured the screen, when the interface is first used.
 */
public interface Screen {
	int width = GameConfig.screenWidth;
	int height = GameConfig.screenHeight;
	int padding = GameConfig.padding;
	int lineHeight = GameConfig.lineHeight;
	Font font = GameConfig.defaultFont;
	// soft keys drawn in the key row
	int keyCount = 2;
}
