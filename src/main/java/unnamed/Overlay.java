package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Panel painter shared by the screens: the screen background, the title band, framed boxes,
 * selection highlights and an info table of "label: value" rows. setColor (and its other names)
 * sets the colour of the title band.
 */
public class Overlay {
	private static Overlay instance;
	// frame inset of the panel boxes
	public int borderWidth = 6;
	// height of the info table set by setupInfo
	public int textHeight;
	public int previewHeight;
	private int background = 13866046;
	private String[] infoLabels;
	private String[] infoTexts;
	private int infoX;
	private int infoY;

	public static Overlay getInstance() {
		if (instance == null) {
			instance = new Overlay();
		}
		return instance;
	}

	public void setColor(int color) {
		this.background = color;
	}

	public void setFillColor(int color) {
		this.background = color;
	}

	public void setBackgroundColor(int color) {
		this.background = color;
	}

	/**
	 * Fills the whole screen with color.
	 */
	public void fill(int color) {
		this.background = color;
		Graphics g = GameCanvas.screenGraphics;
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * The title band: the background colour from top down to where the content frame starts
	 * (bandHeight + 8 pixels), with the text centred on x, textY pixels into the band.
	 */
	public void drawTitle(Graphics g, String text, int color, int x, int top, int textY, int bandHeight) {
		g.setColor(this.background);
		g.fillRect(0, top, GameConfig.screenWidth, bandHeight + 8);
		if (text != null) {
			g.setColor(color);
			g.drawString(text, x, top + textY, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public void drawTitleBar(Graphics g, String text, int color, int x, int top, int textY, int bandHeight) {
		this.drawTitle(g, text, color, x, top, textY, bandHeight);
	}

	public void drawText(Graphics g, String text, int color, int x, int top, int textY, int bandHeight) {
		this.drawTitle(g, text, color, x, top, textY, bandHeight);
	}

	public void drawOverlayText(Graphics g, String text, int color, int x, int top, int textY, int bandHeight) {
		this.drawTitle(g, text, color, x, top, textY, bandHeight);
	}

	public void drawPanelText(Graphics g, String text, int color, int x, int top, int textY, int bandHeight) {
		this.drawTitle(g, text, color, x, top, textY, bandHeight);
	}

	/**
	 * The framed content panel under the title.
	 */
	public void drawFrame(int x, int y, int w, int h, int[] colors) {
		DrawUtil.fillGradient(x, y, w, h, colors, true);
	}

	public void drawOverlayFrame(int x, int y, int w, int h, int[] colors) {
		this.drawFrame(x, y, w, h, colors);
	}

	public void drawGradientBox(int x, int y, int w, int h, int[] colors) {
		this.drawFrame(x, y, w, h, colors);
	}

	public void fillGradient(int x, int y, int w, int h, int[] colors) {
		this.drawFrame(x, y, w, h, colors);
	}

	/**
	 * The bar behind the selected list row.
	 */
	public void drawHighlight(int x, int y, int w, int h) {
		DrawUtil.fillGradient(x, y, w, h, new int[]{10176054, 16753705, 16739958}, true);
	}

	public void setHighlight(int x, int y, int w, byte h) {
		this.drawHighlight(x, y, w, h);
	}

	public void drawCursor(int x, int y, int w, int h) {
		this.drawHighlight(x, y, w, h);
	}

	public void drawRowBackground(int x, int y, int w, int h) {
		DrawUtil.fillGradient(x, y, w, h, new int[]{15195580}, false);
	}

	/**
	 * The selection frame around a slot.
	 */
	public void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(16711680);
		g.drawRect(x - 1, y - 1, w + 1, h + 1);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * A label box: a rounded frame of color with the text centred.
	 */
	public void drawBox(Graphics g, String text, int color, int x, int y, int w, int h) {
		g.setColor(16314576);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(color);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
		if (text != null && text.length() > 0) {
			g.drawString(text, x + (w >> 1), y + (h - GameConfig.fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Darkens the rectangle.
	 */
	public void drawOverlay(Graphics g, int x, int y, int w, int h) {
		DrawUtil.fillPattern(g, (byte) 2, x, y, w, h);
	}

	/**
	 * The page-turn marker: a small triangle pointing down, centred in the rectangle.
	 */
	public void draw(Graphics g, int x, int y, int w, int h) {
		int cx = x + (w >> 1);
		g.setColor(8399402);
		g.fillTriangle(cx - (h >> 1), y, cx + (h >> 1), y, cx, y + h);
	}

	/**
	 * Keeps the rows of the info table that paint draws at (x, y).
	 */
	public void setupInfo(String[] labels, String[] texts, int x, int y) {
		this.infoLabels = labels;
		this.infoTexts = texts;
		this.infoX = x;
		this.infoY = y;
		int rows = labels == null ? 0 : labels.length;
		if (texts != null && texts.length > rows) {
			rows = texts.length;
		}
		this.textHeight = rows * GameConfig.fontHeight;
		this.previewHeight = this.textHeight;
	}

	public void setPreview(String[] labels, String[] texts, int x, int y) {
		this.setupInfo(labels, texts, x, y);
	}

	public void paint(Graphics g) {
		int rows = this.textHeight / GameConfig.fontHeight;
		g.setColor(0);
		for (int i = 0; i < rows; ++i) {
			StringBuffer line = new StringBuffer();
			if (this.infoLabels != null && i < this.infoLabels.length && this.infoLabels[i] != null) {
				line.append(this.infoLabels[i]).append(": ");
			}
			if (this.infoTexts != null && i < this.infoTexts.length && this.infoTexts[i] != null) {
				line.append(this.infoTexts[i]);
			}
			g.drawString(line.toString(), this.infoX, this.infoY + i * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
		}
	}
}
