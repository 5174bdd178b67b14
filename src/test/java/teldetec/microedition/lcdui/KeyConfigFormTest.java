/*
 * Starts a headless MicroEmulator host MIDlet once for the class, then checks how KeyConfigForm
 * and loadSettings move values between the form's five text fields, a record store and the static
 * fields of Canvas and Constants. Each test begins with the store deleted, so loadSettings takes
 * the JAD properties unless an OK with a non-empty key field has stored a record.
 */
package teldetec.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyConfigFormTest {
	/** A MIDlet that only publishes itself, so that the form has a MIDlet and a Display. */
	public static class HostMidlet extends MIDhack {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	static class BlankCanvas extends Canvas {
		protected void paint(Graphics g) {
		}

		public void KeyPressed(int keyCode) {
		}

		public void KeyReleased(int keyCode) {
		}
	}

	@BeforeClass
	public static void startHost() {
		// Memory-backed RMS keeps records from outliving the run, and game.jad supplies the values
		// read when there is no record.
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--propertiesjad", "game.jad", HostMidlet.class.getName() });
	}

	@Before
	public void noRecord() throws Exception {
		try {
			// Deleting a store that does not exist throws, and that absence is the wanted starting
			// state, so the exception is ignored.
			RecordStore.deleteRecordStore("agrj_jie");
		} catch (Exception absent) {
		}
	}

	/**
	 * Fields 0 to 4 get the path, the key, then 51, 250 and 6, which loadSettings later reads back
	 * as setkey, wait and compressLevel.
	 */
	private static void submit(KeyConfigForm form, String captureKey, String path) {
		((TextField) form.get(0)).setString(path);
		((TextField) form.get(1)).setString(captureKey);
		((TextField) form.get(2)).setString("51");
		((TextField) form.get(3)).setString("250");
		((TextField) form.get(4)).setString("6");
		form.commandAction(new Command("OK", Command.OK, 1), form);
	}

	@Test
	public void withNoRecordTheJadPropertiesAreTaken() {
		KeyConfigForm.loadSettings();
		assertEquals(99, Canvas.jiekey);
		assertEquals(115, Canvas.setkey);
		assertEquals(1000, Canvas.wait);
		assertEquals(1, Constants.compressLevel);
		assertEquals("file:///c/GameScreenshot_", Constants.savePath);
	}

	@Test
	public void okStoresTheRecordThatLoadSettingsReadsBack() {
		submit(new KeyConfigForm(new BlankCanvas()), "35", "file:///c/shots/x_");
		// Clearing these first shows that the asserted values are reread by loadSettings, not left
		// over from before.
		Canvas.jiekey = 0;
		Constants.savePath = null;
		KeyConfigForm.loadSettings();
		assertEquals(35, Canvas.jiekey);
		assertEquals(51, Canvas.setkey);
		assertEquals(250, Canvas.wait);
		assertEquals(6, Constants.compressLevel);
		assertEquals("file:///c/shots/x_", Constants.savePath);
	}

	@Test
	public void anEmptyKeyFieldChangesNothingStoresNothingAndReturnsToTheCanvas() throws Exception {
		Canvas.jiekey = 99;
		BlankCanvas canvas = new BlankCanvas();
		submit(new KeyConfigForm(canvas), "", "file:///c/y_");
		assertEquals(99, Canvas.jiekey);
		// Polls up to 100 times at 20 ms, about two seconds, for the display to switch back to the
		// canvas.
		for (int i = 0; i < 100 && MIDhack.display.getCurrent() != canvas; i++) {
			Thread.sleep(20);
		}
		assertSame(canvas, MIDhack.display.getCurrent());
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			assertFalse(stores[i].equals("agrj_jie"));
		}
	}
}
