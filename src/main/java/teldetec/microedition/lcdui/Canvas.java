package teldetec.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas base. The set key opens KeyConfigForm over the canvas, the capture key saves
 * what the canvas shows as a PNG file under Constants.savePath; every other key goes to the game
 * through KeyPressed and KeyReleased.
 */
public abstract class Canvas extends javax.microedition.lcdui.Canvas {
	public static int jiekey;
	public static int setkey;
	/** The least time in milliseconds between two captures. */
	public static long wait;

	private static int captureCount;
	private long lastCapture;

	/** The key settings are loaded once the MIDlet exists, before the first key arrives. */
	protected Canvas() {
		KeyConfigForm.loadSettings();
	}

	public abstract void KeyPressed(int keyCode);

	public abstract void KeyReleased(int keyCode);

	protected void keyPressed(int keyCode) {
		if (keyCode == setkey) {
			new KeyConfigForm(this);
		} else if (keyCode == jiekey) {
			long now = System.currentTimeMillis();
			if (now - lastCapture >= wait) {
				lastCapture = now;
				try {
					capture();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			KeyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (keyCode != setkey && keyCode != jiekey) {
			KeyReleased(keyCode);
		}
	}

	/**
	 * Paints the canvas into an image and writes it as savePath + a running number + ".png".
	 * Returns the file's URL.
	 */
	String capture() throws IOException {
		int w = getWidth();
		int h = getHeight();
		Image image = Image.createImage(w, h);
		paint(image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		String url = Constants.savePath + (++captureCount) + ".png";
		FileConnection file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		while (file.exists()) {
			file.close();
			url = Constants.savePath + (++captureCount) + ".png";
			file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		}
		try {
			file.create();
			OutputStream out = file.openOutputStream();
			try {
				out.write(encodePng(rgb, w, h, Constants.compressLevel));
			} finally {
				out.close();
			}
		} finally {
			file.close();
		}
		return url;
	}

	/** A PNG of 8-bit RGB pixels, each row with filter type 0. */
	static byte[] encodePng(int[] rgb, int w, int h, int level) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream zip = new DeflaterOutputStream(raw, new Deflater(level));
		for (int y = 0; y < h; y++) {
			zip.write(0);
			for (int x = 0; x < w; x++) {
				int p = rgb[y * w + x];
				zip.write(p >> 16);
				zip.write(p >> 8);
				zip.write(p);
			}
		}
		zip.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(header);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 });
		writeChunk(out, "IHDR", header.toByteArray());
		writeChunk(out, "IDAT", raw.toByteArray());
		writeChunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes();
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
