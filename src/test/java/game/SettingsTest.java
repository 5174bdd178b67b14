package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameHud;
import unnamed.GameMode;

/** J31: the settings page (mode 60) of the game menu changes every setting, keeps the saved values and uses the size. */
public class SettingsTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRun.enterWorld();
	}

	static void openPage() throws Exception {
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForMenu(0);
		GameRun.press('*');
		InGameMenuTest.waitForMenu(60);
		GameRun.press('2');
		InGameMenuTest.waitForScreens(2, 3);
		assertEquals(60, ActionController.getInstance().mode);
		// the page paints (its scroll bar and the values of all ten rows)
		ActionController.getInstance().paint(Image.createImage(240, 320).getGraphics());
	}

	/** FIRE saves a changed page (processCommand 60, request 1056) and closes it; the map stays. */
	static void save() throws Exception {
		GameRun.press(GameRun.FIRE);
		InGameMenuTest.waitForScreens(2);
		Thread.sleep(500);
		InGameMenuTest.waitForScreens(2);
	}

	@Test
	public void everySettingChangesAndTheSavedValuesComeBackOnThePage() throws Exception {
		openPage();
		// key 2 moves the row down (to the last one, 9), 5 steps the row's value, 1 moves up
		for (int i = 0; i < 5; i++) {
			GameRun.press('2');
		}
		for (int row = 9; row >= 0; row--) {
			GameRun.press('5');
			GameRun.press('1');
		}
		save();
		assertEquals(1, GameMode.optionLevel);
		assertFalse(GameMode.optionSound);
		assertFalse(GameMode.optionMusic);
		assertFalse(GameMode.optionVibration);
		assertFalse(GameMode.optionShadow);
		assertEquals(1, GameMode.optionSpeed);
		assertTrue(GameMode.optionFullScreen);
		assertTrue(GameMode.optionHelp);
		assertEquals(6, GameMode.optionMode);
		assertFalse(GameMode.optionTips);
		assertEquals(6, GameHud.getInstance().sizeSetting);

		// the page opens on the saved values: saving a change of the first row keeps the others
		openPage();
		for (int i = 0; i < 9; i++) {
			GameRun.press('1');
		}
		GameRun.press('5');
		save();
		assertEquals(0, GameMode.optionLevel);
		assertFalse(GameMode.optionSound);
		assertTrue(GameMode.optionFullScreen);
		assertEquals(6, GameMode.optionMode);
		assertFalse(GameMode.optionTips);
	}
}
