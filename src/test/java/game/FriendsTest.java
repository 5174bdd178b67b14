package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.SlotEntry;

/** J22: the friends list and the other relation lists from the stand-in; adding and removing a friend. */
public class FriendsTest {
	static Vector list() {
		return GameData.getInstance().regionList;
	}

	static SlotEntry entry(int i) {
		return (SlotEntry) list().elementAt(i);
	}

	static void waitForList(final int mode, final int size) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == mode && !GameCanvas.getInstance().dialogOpen
						&& (list() == null ? 0 : list().size()) == size;
			}
		}, 15000);
	}

	@Test
	public void theHeroSeesHisFriendsAddsOneRemovesOneAndSeesTheOtherLists() throws Exception {
		GameRun.enterWorld();
		GameRun.tap(GameHud.getInstance().clockTicks, GameHud.getInstance().counter); // main menu
		GameRun.press('4'); // social
		GameRun.press('2'); // friends: 24321 → 24322
		waitForList(-31, 1);
		assertEquals("Brand", entry(0).name);
		assertTrue(entry(0).online);
		assertEquals(10, entry(0).level);
		String rows = GameRun.drawnText(ActionController.getInstance()); // name, level, map
		assertTrue(rows, rows.indexOf("|Brand|10|1|") != -1);

		// the first option opens his details (1045 → 1043): the panel draws the stand-in's text
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('1');
		GameRun.waitForDrawn(ActionController.getInstance(), "Brand,level10,onVillage.Guild:Oakshield");
		GameRun.press(GameRun.SOFT_RIGHT);

		GameRun.press(GameRun.SOFT_LEFT); // options: open, add, whisper, delete
		GameRun.press('2');
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString("Cora");
		GameRun.confirm(form, form.okCommand);
		waitForList(-31, 2); // 24323
		assertEquals("Cora", entry(0).name);

		String removed = entry(ActionController.getInstance().getCursorIndex()).name;
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('4'); // delete, then confirm
		GameRun.press(GameRun.SOFT_LEFT);
		waitForList(-31, 1);
		assertTrue(!entry(0).name.equals(removed));

		GameRun.press('5'); // the next tab: the second list, empty
		waitForList(-32, 0);
		GameRun.press('5'); // the third list
		waitForList(-33, 1);
		assertEquals("Cora", entry(0).name);
	}
}
