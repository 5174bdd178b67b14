package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws numbers with the 7 x 9 digit strip "num9" (one cell per digit, digit d at x = d * 7), and
 * the 17 pixel value icon in front of them. Without the strip the digits are drawn as text.
 */
public class DigitPainter {
	private static DigitPainter instance;
	private Image digits;

	private DigitPainter() {
		this.digits = ImageLoader.loadImage("num9", "ingame");
	}

	public static DigitPainter getInstance() {
		if (instance == null) {
			instance = new DigitPainter();
		}
		return instance;
	}

	public void drawIcon(Graphics g, int x, int y) {
		g.setColor(16753705);
		g.fillArc(x, y, 16, 16, 0, 360);
		g.setColor(8399402);
		g.drawArc(x, y, 16, 16, 0, 360);
	}

	public void drawHighlighted(Graphics g, int value, int x, int y) {
		this.drawDigits(g, value, x, y, 16774239);
	}

	public void drawNormal(Graphics g, int value, int x, int y) {
		this.drawDigits(g, value, x, y, 16777215);
	}

	private void drawDigits(Graphics g, int value, int x, int y, int color) {
		String text = Integer.toString(value);
		if (this.digits == null) {
			g.setColor(color);
			g.drawString(text, x, y, 20);
			return;
		}
		for (int i = 0; i < text.length(); ++i) {
			int d = text.charAt(i) - '0';
			if (d >= 0 && d <= 9) {
				g.setClip(x + i * 7, y, 7, 9);
				g.drawImage(this.digits, x + i * 7 - d * 7, y, 20);
			}
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
