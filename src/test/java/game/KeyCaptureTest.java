package game;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import teldetec.microedition.lcdui.MIDhack;
import unnamed.GameCanvas;

/** J36: in the game, the set key opens the key settings form, the capture key writes the screen as a PNG file, the form toggles full screen. */
public class KeyCaptureTest {
	static File root;

	@BeforeClass
	public static void start() throws Exception {
		GameRun.enterWorld();
		// the file connections of the README's start command (--impl org.microemu.cldc.file.FileSystem), rooted in a temporary folder
		root = Files.createTempDirectory("fs").toFile();
		new File(root, "c").mkdir();
		Map<String, String> params = new HashMap<String, String>();
		params.put("fsRoot", root.getPath());
		new org.microemu.cldc.file.FileSystem().registerImplementation(params);
	}

	static Form openForm() throws Exception {
		GameRun.press(115);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MIDhack.display.getCurrent() instanceof Form;
			}
		}, 5000);
		return (Form) MIDhack.display.getCurrent();
	}

	static void waitForCanvas() throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MIDhack.display.getCurrent() == GameCanvas.getInstance();
			}
		}, 5000);
	}

	/**
	 * A fresh command of the given type stands for the soft key; the test relies on OK saving the
	 * settings and SCREEN toggling full screen.
	 */
	static void command(Form form, int type) {
		((CommandListener) form).commandAction(new Command("", type, 1), form);
	}

	@Test
	public void theFormStoresTheCaptureKeyWhichThenWritesTheScreenAsPng() throws Exception {
		Form form = openForm();
		// 99 is the capture key the form shows before anything has been stored.
		assertEquals("99", ((TextField) form.get(1)).getString());
		((TextField) form.get(0)).setString("file:///c/Shot_");
		((TextField) form.get(1)).setString("35");
		command(form, Command.OK);
		waitForCanvas();
		// The settings are read back from record 1 of this store: byte 3 holds the key code (35)
		// and the bytes from offset 13 to the end hold the UTF-8 prefix.
		RecordStore store = RecordStore.openRecordStore("agrj_jie", false);
		byte[] record = store.getRecord(1);
		store.closeRecordStore();
		assertEquals(35, record[3]);
		assertEquals("file:///c/Shot_", new String(record, 13, record.length - 13, "UTF-8"));

		GameRun.press(35);
		final File shot = new File(root, "c/Shot_1.png");
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				// Waiting on a non-zero length rather than on existence lets the wait end only
				// once bytes have been written.
				return shot.length() > 0;
			}
		}, 10000);
		BufferedImage image = ImageIO.read(shot);
		assertEquals(GameCanvas.getInstance().getWidth(), image.getWidth());
		assertEquals(GameCanvas.getInstance().getHeight(), image.getHeight());

		// Taken while in full screen: the first SCREEN command must make the height smaller, the
		// second restore this exact value.
		final int fullHeight = GameCanvas.getInstance().getHeight();
		command(openForm(), Command.SCREEN);
		waitForCanvas();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameCanvas.getInstance().getHeight() < fullHeight;
			}
		}, 5000);
		command(openForm(), Command.SCREEN);
		waitForCanvas();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameCanvas.getInstance().getHeight() == fullHeight;
			}
		}, 5000);
	}
}
