package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.MenuController;
import unnamed.ScreenManager;
import unnamed.StringTable;

/**
 * J33: the data file's notice comes as a banner when the hero arrives; a prompt from the stand-in
 * shows as a dialog; when the stand-in closes the connection the client shows its loss message.
 */
public class NoticeTest {
	@Test
	public void noticesPromptsAndTheConnectionLoss() throws Exception {
		GameRun.enterWorld();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().npcList != null
						&& GameData.getInstance().npcList.contains("Welcome to the Village.");
			}
		}, 10000);
		assertTrue(GameCanvas.getInstance().messageState != 0);

		// the quick menu's report form (row *): the stand-in answers with a prompt
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('*');
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(1)).setString("a wall blocks the road");
		GameRun.confirm(form, form.okCommand);
		waitForDialog("Your report has been received.");
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.getInstance().isOpen(7);
			}
		}, 10000);

		// the stand-in goes away: the connection-loss dialog, whose left key closes it
		GameRun.server.stop();
		waitForDialog(new StringTable("TempFaceDictTwo.bin").get(124));
		assertEquals(7, MenuController.getInstance().actionCode);
		// its button row lies on the screen
		GameRun.drawnText(MenuController.getInstance());
		assertTrue(field("leftButtonX") >= 0);
		assertTrue(field("rightButtonX") + field("rightButtonWidth") <= GameConfig.screenWidth);
		GameRun.press(GameRun.SOFT_LEFT);
		assertFalse(ScreenManager.getInstance().isOpen(7));
	}

	/** Waits until the modal dialog (screen 7) shows the text. */
	static void waitForDialog(final String text) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && text.equals(dialogText());
			}
		}, 20000);
	}

	static int field(String name) throws Exception {
		Field f = GameCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(GameCanvas.getInstance());
	}

	static String dialogText() {
		try {
			Object box = MenuController.getInstance().listPanel;
			Field lines = box.getClass().getDeclaredField("lines");
			lines.setAccessible(true);
			StringBuffer b = new StringBuffer();
			for (String line : (String[]) lines.get(box)) {
				b.append(line);
			}
			return b.toString();
		} catch (Exception none) {
			return null;
		}
	}
}
