package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers on the canvas graphics (GameCanvas.screenGraphics). The forms that take
 * only a rectangle (setClip, setClipRect, clearRect and the four-argument fillRect and drawRect)
 * set the clip. Boxes given a colour array are filled top to bottom with a gradient through the
 * colours; with the flag set, the first colour is the outline. Text drawn in a box is placed by
 * its anchor inside the box.
 */
public class DrawUtil {
	public static int screenHeight = GameConfig.screenHeight;
	public static Sprite uiImage;

	private static Graphics g() {
		return GameCanvas.screenGraphics;
	}

	public static void setColor(int color) {
		g().setColor(color);
	}

	public static void setFont(Font font) {
		g().setFont(font);
	}

	public static void setClip(int x, int y, int w, int h) {
		g().setClip(x, y, w, h);
	}

	public static void setClipRect(int x, int y, int w, int h) {
		setClip(x, y, w, h);
	}

	public static void clearRect(int x, int y, int w, int h) {
		setClip(x, y, w, h);
	}

	public static void fillRect(int x, int y, int w, int h) {
		setClip(x, y, w, h);
	}

	public static void drawRect(int x, int y, int w, int h) {
		setClip(x, y, w, h);
	}

	public static void fillRect(int x, int y, int w, int h, int color) {
		g().setColor(color);
		g().fillRect(x, y, w, h);
	}

	public static void fillBox(int x, int y, int w, int h, int color) {
		fillRect(x, y, w, h, color);
	}

	public static void drawRect(int x, int y, int w, int h, int color) {
		g().setColor(color);
		g().drawRect(x, y, w, h);
	}

	public static void drawOutlineRect(int x, int y, int w, int h, int color) {
		drawRect(x, y, w, h, color);
	}

	public static void drawLine(int x1, int y1, int x2, int y2, int color) {
		g().setColor(color);
		g().drawLine(x1, y1, x2, y2);
	}

	public static void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH, int color) {
		g().setColor(color);
		g().drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH, int color) {
		g().setColor(color);
		g().fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
		g().setColor(color);
		g().fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * The box every colour-array form draws: a vertical gradient through the colours, and with
	 * outline set, a frame in the first colour around it.
	 */
	public static void fillGradient(int x, int y, int w, int h, int[] colors, boolean outline) {
		if (colors == null || colors.length == 0 || w <= 0 || h <= 0) {
			return;
		}
		Graphics gr = g();
		int from = outline && colors.length > 1 ? 1 : 0;
		int n = colors.length - from;
		for (int row = 0; row < h; ++row) {
			int color;
			if (n == 1) {
				color = colors[from];
			} else {
				int pos = row * (n - 1) * 256 / h;
				int i = pos >> 8;
				int f = pos & 255;
				int a = colors[from + i];
				int b = colors[from + (i + 1 < n ? i + 1 : i)];
				color = ((a >> 16 & 255) * (256 - f) + (b >> 16 & 255) * f >> 8) << 16 | ((a >> 8 & 255) * (256 - f) + (b >> 8 & 255) * f >> 8) << 8 | (a & 255) * (256 - f) + (b & 255) * f >> 8;
			}
			gr.setColor(color);
			gr.drawLine(x, y + row, x + w - 1, y + row);
		}
		if (outline) {
			gr.setColor(colors[0]);
			gr.drawRect(x, y, w - 1, h - 1);
		}
	}

	public static void fillRect(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void fillGradientBox(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void drawGradient(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void drawFrame(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void drawFrameBox(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void drawFramedBox(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void drawPanel(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	public static void drawRow(int x, int y, int w, int h, int[] colors, boolean outline) {
		fillGradient(x, y, w, h, colors, outline);
	}

	/**
	 * Outline only: one frame per colour, from the outside in.
	 */
	public static void drawBorder(int x, int y, int w, int h, int[] colors, boolean outline) {
		if (colors == null) {
			return;
		}
		for (int i = 0; i < colors.length; ++i) {
			g().setColor(colors[i]);
			g().drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
		}
	}

	public static void drawBox(int x, int y, int w, int h, int[] colors, boolean outline) {
		drawBorder(x, y, w, h, colors, outline);
	}

	public static void drawRect(int x, int y, int w, int h, int[] colors, boolean outline) {
		drawBorder(x, y, w, h, colors, outline);
	}

	/**
	 * The box with rounded corners of the given style: 0 square, otherwise corners of style * 4.
	 */
	public static void drawFrame(int x, int y, int w, int h, int[] colors, boolean outline, byte style) {
		fillGradient(x, y, w, h, colors, false);
		if (outline && colors != null && colors.length > 0) {
			g().setColor(colors[0]);
			g().drawRoundRect(x, y, w - 1, h - 1, style * 4, style * 4);
		}
	}

	public static void drawGradientBox(int x, int y, int w, int h, int[] colors, boolean outline, byte style) {
		drawFrame(x, y, w, h, colors, outline, style);
	}

	/**
	 * A see-through band: black at an opacity of style * 48 out of 255.
	 */
	public static void fillPattern(Graphics gr, byte style, int x, int y, int w, int h) {
		// only the part inside the clip is made
		int right = Math.min(x + w, gr.getClipX() + gr.getClipWidth()), bottom = Math.min(y + h, gr.getClipY() + gr.getClipHeight());
		x = Math.max(x, gr.getClipX());
		y = Math.max(y, gr.getClipY());
		w = right - x;
		h = bottom - y;
		if (w <= 0 || h <= 0) {
			return;
		}
		// an image: the host's drawRGB writes its pixels unblended (the band came out black), its
		// drawImage blends them
		gr.drawImage(Image.createRGBImage(createImage(w, h, (style * 48 & 255) << 24), w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawBand(Graphics gr, byte style, int x, int y, int w, int h) {
		fillPattern(gr, style, x, y, w, h);
	}

	public static void drawTile(Graphics gr, byte style, int x, int y, int w, int h) {
		fillPattern(gr, style, x, y, w, h);
	}

	public static void drawPanel(Graphics gr, byte style, int x, int y, int w, int h) {
		fillPattern(gr, style, x, y, w, h);
	}

	public static void fillRect(Graphics gr, byte style, int x, int y, int w, int h) {
		fillPattern(gr, style, x, y, w, h);
	}

	public static void drawIcon(Graphics gr, byte style, int x, int y, int w, int h) {
		fillPattern(gr, style, x, y, w, h);
	}

	/**
	 * An ARGB buffer of w * h pixels of one colour, for drawRGB.
	 */
	public static int[] createImage(int w, int h, int argb) {
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; ++i) {
			pixels[i] = argb;
		}
		return pixels;
	}

	public static int[] createPixels(int w, int h, int argb) {
		return createImage(w, h, argb);
	}

	public static int[] createRegion(int w, int h, int argb) {
		return createImage(w, h, argb);
	}

	public static int[] createRgbBuffer(int w, int h, int argb) {
		return createImage(w, h, argb);
	}

	public static int[] drawPanelIcon(int w, int h, int argb) {
		return createImage(w, h, argb);
	}

	public static void drawImage(Image image, int x, int y, int anchor) {
		if (image != null) {
			g().drawImage(image, x, y, anchor);
		}
	}

	public static void drawIcon(Image image, int x, int y, int anchor) {
		drawImage(image, x, y, anchor);
	}

	/**
	 * Frame number frame of a strip of size x size icons.
	 */
	public static void drawIcon(Image image, int x, int y, int frame, int size) {
		if (image != null && (frame + 1) * size <= image.getWidth()) {
			g().drawRegion(image, frame * size, 0, size, size < image.getHeight() ? size : image.getHeight(), 0, x, y, 20);
		}
	}

	public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int w, int h, int transform, int anchor) {
		if (image != null) {
			g().drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
		}
	}

	/**
	 * The whole image placed in the box by anchor, as drawText places text (3 = centred).
	 */
	public static void drawRegion(Image image, int x, int y, int w, int h, short anchor) {
		if (image != null) {
			int ix = (anchor & Graphics.HCENTER) != 0 ? x + (w - image.getWidth() >> 1) : ((anchor & Graphics.RIGHT) != 0 ? x + w - image.getWidth() : x);
			int iy = (anchor & Graphics.VCENTER) != 0 ? y + (h - image.getHeight() >> 1) : ((anchor & Graphics.BOTTOM) != 0 ? y + h - image.getHeight() : y);
			g().drawImage(image, ix, iy, Graphics.LEFT | Graphics.TOP);
		}
	}

	public static void drawImageRegion(Image image, int x, int y, int srcX, int srcY, int w, int h, int transform, int anchor) {
		drawRegion(image, x, y, srcX, srcY, w, h, transform, anchor);
	}

	public static void drawBuilding(Image image, int x, int y, int srcX, int srcY, int w, int h, byte ground, int anchor) {
		drawRegion(image, x, y, srcX, srcY, w, h, 0, anchor);
	}

	public static void drawString(String text, int x, int y, int color, int anchor) {
		if (text != null) {
			g().setColor(color);
			g().drawString(text, x, y, anchor);
		}
	}

	public static void drawText(String text, int x, int y, int color, int anchor) {
		drawString(text, x, y, color, anchor);
	}

	public static void drawTextColored(String text, int x, int y, int color, int anchor) {
		drawString(text, x, y, color, anchor);
	}

	public static void drawImageTint(Image image, int x, int y, int color, int anchor) {
		drawImage(image, x, y, anchor == 0 ? 20 : anchor);
	}

	public static void drawImageTint(String text, int x, int y, int color, int anchor) {
		drawString(text, x, y, color, anchor == 0 ? 20 : anchor);
	}

	/**
	 * The text drawn in a one-pixel outline of outlineColor.
	 */
	public static void drawOutlinedText(String text, int x, int y, int outlineColor, int color, int anchor) {
		if (text == null) {
			return;
		}
		g().setColor(outlineColor);
		g().drawString(text, x - 1, y, anchor);
		g().drawString(text, x + 1, y, anchor);
		g().drawString(text, x, y - 1, anchor);
		g().drawString(text, x, y + 1, anchor);
		g().setColor(color);
		g().drawString(text, x, y, anchor);
	}

	/**
	 * Text placed in the box by anchor: HCENTER or RIGHT across, VCENTER or BOTTOM down.
	 */
	public static void drawText(String text, int x, int y, int w, int h, int anchor, int color) {
		if (text == null) {
			return;
		}
		int tx = (anchor & Graphics.HCENTER) != 0 ? x + (w >> 1) : ((anchor & Graphics.RIGHT) != 0 ? x + w : x);
		int ty = (anchor & Graphics.VCENTER) != 0 ? y + (h - GameConfig.fontHeight >> 1) : ((anchor & Graphics.BOTTOM) != 0 ? y + h - GameConfig.fontHeight : y);
		drawString(text, tx, ty, color, (anchor & (Graphics.HCENTER | Graphics.RIGHT)) == 0 ? Graphics.LEFT | Graphics.TOP : (anchor & (Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP);
	}

	public static void drawTextInBox(String text, int x, int y, int w, int h, int anchor, int color) {
		drawText(text, x, y, w, h, anchor, color);
	}

	public static void drawLabelBox(String text, int x, int y, int w, int h, int anchor, int color) {
		drawText(text, x, y, w, h, anchor, color);
	}

	public static void drawImageAt(String text, int x, int y, int w, int h, int anchor, int color) {
		drawText(text, x, y, w, h, anchor, color);
	}

	/**
	 * Text centred on (centerX, centerY) of the box x, y, w, h.
	 */
	public static void drawTextBox(String text, int x, int y, int centerX, int centerY, int w, int h, short anchor, int color) {
		drawString(text, centerX, centerY - (GameConfig.fontHeight >> 1), color, Graphics.HCENTER | Graphics.TOP);
	}

	public static void drawText(String text, int x, int y, int centerX, int centerY, int w, int h, short anchor, int color) {
		drawTextBox(text, x, y, centerX, centerY, w, h, anchor, color);
	}
}
