package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameConfig;
import unnamed.Hero;
import unnamed.MenuScreen;
import unnamed.ScreenManager;
import unnamed.ScrollableText;
import unnamed.StringTable;
import unnamed.TextConstants;

/** J32: help and about on the front end (MenuScreen states 14 and 6) and the help list of the game menu (-12), its help page from the stand-in. */
public class HelpTest {
	@BeforeClass
	public static void start() throws Exception {
		LoginTest.start();
	}

	/** The text a scrolling text view shows: its wrapped lines joined with spaces. */
	static String shown(ScrollableText view) throws Exception {
		Field f = ScrollableText.class.getDeclaredField("lines");
		f.setAccessible(true);
		StringBuffer text = new StringBuffer();
		String[] lines = (String[]) f.get(view);
		for (int i = 0; i < lines.length; i++) {
			text.append(i > 0 ? " " : "").append(lines[i].trim());
		}
		return text.toString();
	}

	/** What a layer draws, its lines joined with spaces. */
	static String drawn(unnamed.Layer layer) throws Exception {
		StringBuffer text = new StringBuffer();
		String[] lines = GameRun.drawnText(layer).split("\\|");
		for (int i = 0; i < lines.length; i++) {
			text.append(i > 0 ? " " : "").append(lines[i].trim());
		}
		return text.toString();
	}

	static String frontEndText() throws Exception {
		Field f = MenuScreen.class.getDeclaredField("textView");
		f.setAccessible(true);
		return shown((ScrollableText) f.get(MenuScreen.getInstance()));
	}

	@Test
	public void helpAndAboutShowTheirTextsOnTheFrontEndAndInTheGame() throws Exception {
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		LoginTest.waitForState(14);
		assertEquals(GameConfig.helpText, frontEndText());
		GameRun.press(GameRun.SOFT_RIGHT);
		LoginTest.waitForState(2);

		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		LoginTest.waitForState(6);
		assertEquals(GameConfig.aboutText, frontEndText());
		GameRun.press(GameRun.SOFT_RIGHT);
		LoginTest.waitForState(2);

		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.LEFT);
		enterWorld();
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press('9');
		InGameMenuTest.waitForMenu(-12);
		GameRun.press('3');
		InGameMenuTest.waitForScreens(2, 3);
		assertEquals(-84, ActionController.getInstance().mode);
		assertEquals(TextConstants.introText, shown(ActionController.getInstance().canvasPanel));
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForScreens(2);

		// row 0 asks the stand-in (1044); its help record comes back in panel -26
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press('9');
		InGameMenuTest.waitForMenu(-12);
		GameRun.press('1');
		InGameMenuTest.waitForScreens(2, 3);
		assertEquals(-26, ActionController.getInstance().mode);
		Thread.sleep(2000); // what stands on the map comes after the map: its skill list (3586) reloads an open panel
		assertTrue(drawn(ActionController.getInstance()).indexOf("Walk with the arrows; the right soft key opens the menu.") != -1);
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForScreens(2);

		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press('9');
		InGameMenuTest.waitForMenu(-12);
		GameRun.press('5');
		InGameMenuTest.waitForScreens(2, 3);
		assertEquals(-87, ActionController.getInstance().mode);
		assertEquals(new StringTable("MenuUIDict.bin").get(152), ActionController.getInstance().wrappedLines[0]);
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForScreens(2);
	}

	/** From the main menu's first cell into the world, as GameRun.enterWorld does from the start. */
	static void enterWorld() throws Exception {
		LoginTest.logIn();
		GameRun.press(GameRun.FIRE);
		ServerChoiceTest.waitForRoles();
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance != null && !ScreenManager.getInstance().isOpen(6);
			}
		}, 15000);
		Thread.sleep(200);
	}
}
