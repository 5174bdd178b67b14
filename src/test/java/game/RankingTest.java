package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.ActiveSession;
import unnamed.Config2;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Overlay;
import unnamed.ThemeColors;

/** J29: the ranking list pages through the data file's entries; an entry's details, its post form and a ranked player's figure open. */
public class RankingTest {
	@Test
	public void theRankingPagesAndOpensDetailsAndFigure() throws Exception {
		GameRun.enterWorld();
		GameRun.press(GameRun.SOFT_RIGHT); // main menu
		GameRun.press('9'); // menu -12
		GameRun.press('4'); // the ranking: 19728 page 1 opens panel -85
		waitForPage(1, "Brand");
		assertEquals(2, GameData.getInstance().regionList.size());
		GameRun.press(GameRun.RIGHT); // next page
		waitForPage(2, "Dorn");
		GameRun.press(GameRun.LEFT);
		waitForPage(1, "Brand");

		GameRun.press(GameRun.FIRE); // the options of the first entry
		GameRun.press(GameRun.FIRE); // its details: 19731 opens panel -86
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().isActiveMenu(-86) && GameData.getInstance().battleState != null;
			}
		}, 10000);
		assertEquals("Brand", GameData.getInstance().battleState.name);
		assertEquals("Top fighter", GameData.getInstance().battleState.tooltip);
		assertEquals(2, GameData.getInstance().battleState.options.size());

		GameRun.press(GameRun.SOFT_RIGHT); // back to the list
		GameRun.press(GameRun.FIRE); // the options again, the third: the entry's post form (19729)
		GameRun.press('3');
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		Field subject = ActiveSession.class.getDeclaredField("subjectField");
		subject.setAccessible(true);
		assertEquals("Level 10", ((TextField) subject.get(form)).getString());
		InputFormTest.cancel(form);
		GameRun.press(GameRun.SOFT_RIGHT); // out
		GameRun.press(GameRun.SOFT_RIGHT); // main menu
		GameRun.press('4'); // menu -1
		GameRun.press('7'); // the first ranked player's figure: 23041 → 23042 opens panel -50
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().isActiveMenu(-50) && GameData.getInstance().bottomScene != null;
			}
		}, 10000);
		assertEquals("Brand", GameData.getInstance().bottomScene.roleName);
		assertEquals(10, GameData.getInstance().bottomScene.level);
		assertEquals("Wolves", GameData.getInstance().bottomScene.guildName);
		Field infoArea = ActionController.class.getDeclaredField("infoAreaHeight"); // the figure's box is laid out
		infoArea.setAccessible(true);
		assertTrue(infoArea.getInt(ActionController.getInstance()) > 0);
		Field texts = Overlay.class.getDeclaredField("infoTexts"); // its name and rating beside the figure
		texts.setAccessible(true);
		assertEquals("Brand", ((String[]) texts.get(Overlay.getInstance()))[0]);
		assertEquals("900", ((String[]) texts.get(Overlay.getInstance()))[1]);
		Field stats = ActionController.class.getDeclaredField("infoText"); // attack, defense, power below it
		stats.setAccessible(true);
		assertTrue(((String) stats.get(ActionController.getInstance())).startsWith(Config2.statLabels[0] + "80\n"
				+ Config2.statLabels[1] + "40\n" + Config2.statLabels[2] + "900\n"));
	}

	private static void waitForPage(final int page, final String first) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == -85 && GameData.getInstance().stageNumber == page
						&& GameData.getInstance().regionList != null
						&& first.equals(((ThemeColors) GameData.getInstance().regionList.elementAt(0)).name);
			}
		}, 10000);
	}
}
