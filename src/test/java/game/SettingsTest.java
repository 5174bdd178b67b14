package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;
import unnamed.ActionController;
import unnamed.GameConfig;
import unnamed.GameHud;
import unnamed.GameMode;

/** J31: the settings page (mode 60) of the game menu changes every setting, keeps the saved values, sends the first four (1056) and uses the size. */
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
		GameRun.drawnImage(ActionController.getInstance());
		// the menu's '2' was still held on the page, which steps its row on at every tick: '1' goes back to the first
		for (int i = 0; i < 9; i++) {
			GameRun.press('1');
		}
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
		int firstRow = outlinedRowY();
		// key 2 moves the row down (to the last one, 9), 5 steps the row's value, 1 moves up
		for (int i = 0; i < 5; i++) {
			GameRun.press('2');
		}
		// the outline follows the row; the page scrolls so that the last row is in view
		assertTrue(outlinedRowY() > firstRow);
		for (int row = 9; row >= 0; row--) {
			GameRun.press('5');
			GameRun.press('1');
		}
		save();
		assertEquals(1, GameMode.optionLevel);
		assertFalse(GameMode.chatEnabled);
		assertFalse(GameMode.shadowOn);
		assertFalse(GameMode.vibrate);
		assertTrue(GameMode.fullScreen);
		assertEquals(1, GameMode.optionSpeed);
		assertTrue(GameMode.optionFullScreen);
		assertTrue(GameMode.optionHelp);
		assertEquals(6, GameMode.optionMode);
		assertFalse(GameMode.optionTips);
		assertEquals(6, GameHud.getInstance().sizeSetting);

		// the page opens on the saved values: saving a change of the first row keeps the others
		openPage();
		GameRun.press('5');
		save();
		assertEquals(0, GameMode.optionLevel);
		assertFalse(GameMode.chatEnabled);
		assertTrue(GameMode.optionFullScreen);
		assertEquals(6, GameMode.optionMode);
		assertFalse(GameMode.optionTips);
		assertArrayEquals(new byte[] { 0, 0, 0, 1 }, keptFlags());

		// entering the map again sends the saved flags with 1056 (after 10753)
		LogoutTest.leaveAndEnterAgain();
		assertArrayEquals(new byte[] { 0, 0, 0, 1 }, keptFlags());
	}

	/** Paints the page into an image and gives the top of its red outline (the selected row). */
	static int outlinedRowY() throws Exception {
		Image image = GameRun.drawnImage(ActionController.getInstance());
		// the outline's right edge (40 pixels left of the screen's), a red run of 5 or more
		int[] rgb = new int[GameConfig.screenHeight];
		image.getRGB(rgb, 0, 1, GameConfig.screenWidth - 41, 0, 1, GameConfig.screenHeight);
		for (int y = 0, run = 0; y < rgb.length; y++) {
			run = (rgb[y] & 0xFFFFFF) == 0xFF0000 ? run + 1 : 0;
			if (run == 5) {
				return y - 4;
			}
		}
		throw new AssertionError("no outlined row");
	}

	/** The four flags the stand-in keeps from the last 1056 of the game connection (Session.settings). */
	static byte[] keptFlags() throws Exception {
		Field f = GameServer.class.getDeclaredField("sessions");
		f.setAccessible(true);
		byte[] kept = null;
		for (Object s : (List<?>) f.get(GameRun.server)) {
			Field settings = s.getClass().getDeclaredField("settings");
			settings.setAccessible(true);
			kept = settings.get(s) != null ? (byte[]) settings.get(s) : kept;
		}
		return kept;
	}
}
