package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.ItemEntry;

/**
 * J20: the elder of the data file offers his quest; taken, it stands in the quest list; talking
 * to him again with the item it asks for in the bag finishes it and pays its reward.
 */
public class QuestTest {
	@Test
	public void theElderGivesAQuestAndPaysWhenItIsFinished() throws Exception {
		NpcTest.enterWithNpcs();
		GameRun.press('*');
		GameRun.press('*');
		assertEquals(4003, GameData.getInstance().totalCount);
		talkAndChooseTasks();
		NpcTest.waitForMode(-127);
		// its page is laid out (initPage) after the mode is set: the cell of the item it asks for
		NpcTest.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().sideRegion != null;
			}
		});
		assertEquals("A potion for the elder", ActionController.getInstance().selectedName);
		// the item it asks for (no description): Down to its cell, '0' opens its page, which paints;
		// the right soft key leaves it
		GameRun.press(GameRun.DOWN);
		GameRun.press('0');
		BagTest.assertPage(ActionController.getInstance(), "Red Potion(" + unnamed.GameConfig.stateLabels[0] + ")");
		GameRun.press(GameRun.SOFT_RIGHT);
		assertTrue(unnamed.DictFaceOne.getInstance() == null);

		GameRun.press(GameRun.SOFT_LEFT);
		NpcTest.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().exitList != null;
			}
		});
		ItemEntry quest = (ItemEntry) GameData.getInstance().exitList.elementAt(0);
		assertEquals("A potion for the elder", quest.title);
		assertFalse(quest.done);

		// its row in the quest list, first option: its panel (-127; 14851 → 3856) draws its text and
		// its task line; the left key on the line (3603) takes the hero below the elder
		openQuestList();
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('1');
		NpcTest.waitForMode(-127);
		GameRun.waitForDrawn(ActionController.getInstance(), "Bringtheelderaredpotion.");
		// its "#HH" breaks the row after "elder", which stays on its row
		String[] rows = ((unnamed.TextLayout) BagTest.field(ActionController.getInstance(), "dialogState")).getLines();
		assertTrue(java.util.Arrays.asList(rows).toString(), java.util.Arrays.asList(rows).contains("Bring the elder"));
		GameRun.waitForDrawn(ActionController.getInstance(), "Bring1RedPotiontoBram.");
		// the task line shows in the panel's lower frame: painted without its text, the page first
		// differs at or below that frame's top
		unnamed.TextRun task = (unnamed.TextRun) GameData.getInstance().choiceList.elementAt(0);
		int[] withTask = pixels();
		String text = task.text;
		task.text = "";
		int[] blank = pixels();
		task.text = text;
		int first = 0;
		while (first < withTask.length && withTask[first] == blank[first]) {
			first++;
		}
		int lowerTop = ((Integer) BagTest.field(ActionController.getInstance(), "scrollLimit")).intValue();
		assertTrue("task line not shown (first difference at " + first + ")", first < withTask.length && first / 176 >= lowerTop);
		GameRun.press(GameRun.SOFT_LEFT);
		WorldMapTest.waitForMap(1, 2, 7);
		NpcTest.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().questTable != null && GameData.getInstance().questTable.get(new Integer(4003)) != null;
			}
		});
		for (int i = 0; i < 5 && (i == 0 || GameData.getInstance().totalCount != 4003); i++) {
			GameRun.press('*'); // '*' steps through the NPCs and ground items to the elder
		}

		final int money = Hero.money;
		talkAndChooseTasks();
		NpcTest.waitForText("Task finished.");
		assertEquals(money + 200, Hero.money);

		// the quest list (menu entry 6 of the game menu) shows it finished: the right soft key
		// closes the dialog, drops the selection, then opens the menu
		GameRun.press(GameRun.FIRE);
		openQuestList();
		assertEquals(1, ActionController.getInstance().itemCount2);
		assertTrue(((ItemEntry) GameData.getInstance().exitList.elementAt(0)).done);
		// the list's row is drawn: the page differs from the same page without the list
		int[] shown = pixels();
		java.util.Vector list = GameData.getInstance().exitList;
		GameData.getInstance().exitList = null;
		int[] empty = pixels();
		GameData.getInstance().exitList = list;
		assertFalse(java.util.Arrays.equals(shown, empty));

		// the second tab asks for the quests not taken (3843): Fenn's, drawn as a row
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		NpcTest.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().itemList != null;
			}
		});
		assertEquals("Wood for the hut", ((ItemEntry) ActionController.getInstance().itemList.elementAt(0)).title);
		shown = pixels();
		list = ActionController.getInstance().itemList;
		ActionController.getInstance().itemList = null;
		empty = pixels();
		ActionController.getInstance().itemList = list;
		assertFalse(java.util.Arrays.equals(shown, empty));
		// chosen and confirmed (7453), it takes the hero to Fenn's map, below him
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.SOFT_LEFT);
		WorldMapTest.waitForMap(2, 8, 6);
	}

	/** The right soft key closes what is open and drops the selection, then opens the game menu; its row 6, the quest list. */
	static void openQuestList() throws Exception {
		for (int i = 0; i < 4 && !(unnamed.ScreenManager.getInstance().isOpen(4) && unnamed.MenuScreen2.getInstance() != null
				&& unnamed.MenuScreen2.getInstance().action == 0); i++) {
			GameRun.press(GameRun.SOFT_RIGHT);
		}
		InGameMenuTest.waitForMenu(0);
		for (int i = 0; i < 6; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.FIRE);
		NpcTest.waitForMode(63);
	}

	/** The open panel painted on an image of the screen's size, in the display's thread between two of its paints. */
	static int[] pixels() throws Exception {
		final javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
		final int[] rgb = new int[176 * 220];
		teldetec.microedition.lcdui.MIDhack.display.callSerially(new Runnable() {
			public void run() {
				unnamed.GameCanvas.screenGraphics = image.getGraphics();
				ActionController.getInstance().paint(unnamed.GameCanvas.screenGraphics);
				image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
			}
		});
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return rgb[rgb.length - 1] != 0;
			}
		}, 5000);
		return rgb;
	}

	/** Talks to the selected NPC and takes the first option of his menu. */
	private static void talkAndChooseTasks() throws Exception {
		FightTest.attack();
		NpcTest.waitForMode(1);
		NpcTest.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().itemLabels.length > 0 && GameData.getInstance().isNight;
			}
		});
		assertEquals("Tasks", ActionController.getInstance().itemLabels[0]);
		GameRun.press(GameRun.FIRE);
	}
}
