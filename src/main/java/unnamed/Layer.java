package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen layer held in one of GameCanvas's layer slots. GameCanvas.run updates the layers of
 * ScreenManager.layerOrder from the top down, drawLayers paints them from the bottom up, and a
 * layer that is taken off the canvas is closed.
 */
public interface Layer {
	void update(int elapsed);

	void paint(Graphics g);

	void close();
}
