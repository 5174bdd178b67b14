package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.Hero;
import unnamed.ItemData;

/**
 * J13: choosing the nearest NPC and talking opens his dialog with the options of the data file;
 * his shop sells for the hero's money on the stand-in, which refuses when it runs short, and buys
 * an item of the hero's bag (the shop's lower region) for its price.
 */
public class NpcTest {
	@Test
	public void talkOpensTheShopThatSellsUntilTheMoneyRunsShort() throws Exception {
		enterWithNpcs();
		// a popup with more rows first (Brand's seven options), left on its fifth row: the shop's
		// popup (two rows) below starts again on its first
		PlayerTest.choosePlayer(2001);
		for (int i = 0; i < 4; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.SOFT_RIGHT);
		TradeTest.waitForPopupClosed(5);
		GameRun.press(GameRun.SOFT_RIGHT); // drops him as the target
		GameRun.press('*');
		assertEquals(4001, GameData.getInstance().totalCount);
		assertNotNull(GameData.getInstance().mainMenu.bodySprite); // the target panel draws it
		FightTest.attack();
		waitForMode(1);
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().itemLabels.length > 0 && GameData.getInstance().isNight;
			}
		});
		assertArrayEquals(new String[] { "Buy goods" }, ActionController.getInstance().itemLabels);

		GameRun.press(GameRun.FIRE);
		waitForMode(-43);
		// the answer's second frame, the bag tab, has come too: it opens the panel again (keys before it are lost)
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().loadTable != null && GameData.getInstance().loadTable.get("Bag") != null;
			}
		});
		ItemData goods = (ItemData) GameData.getInstance().configTable.get(new Integer(0));
		assertEquals("Healing Draught", goods.name);
		// the goods' options, second row: their detail, with the name and description the shop's reader wrote
		options();
		GameRun.press('2');
		BagTest.assertDetail(goods);
		GameRun.press(GameRun.SOFT_RIGHT);
		final int money = Hero.money;
		buy();
		waitForText("You bought: Healing Draught");
		assertEquals(Math.max(0, money - 300), Hero.money);
		GameRun.press(GameRun.FIRE);
		buy();
		waitForText("You do not have enough money.");

		// the lower region (the bag tab): down past the goods and the tabs to the first bag item, sell it
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.DOWN);
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return unnamed.GameConfig.cursorIndex == 21;
			}
		});
		final java.util.Hashtable bag = (java.util.Hashtable) GameData.getInstance().loadTable.get("Bag");
		// right moves the cursor to the next bag item
		final int first = GameData.getInstance().mainRegion.getSelectedId();
		GameRun.press(GameRun.RIGHT);
		assertTrue(GameData.getInstance().mainRegion.getSelectedId() != first);
		final Integer slot = new Integer(GameData.getInstance().mainRegion.getSelectedId());
		ItemData item = (ItemData) bag.get(slot);
		final int before = Hero.money;
		buy(); // the options, then the first: sell the selected item
		waitForText("You sold: " + item.name);
		assertEquals(before + item.price, Hero.money);
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !((java.util.Hashtable) GameData.getInstance().loadTable.get("Bag")).containsKey(slot);
			}
		});
		// the Plain Axe (no description): its options' second row opens its page, which paints; the
		// right soft key leaves it; an arrow key after the sale gives back the left soft key
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.RIGHT);
		for (int i = 0; i < 5 && !"Plain Axe".equals(shopBagItem().name); i++) {
			GameRun.press(GameRun.LEFT);
		}
		assertEquals("Plain Axe", shopBagItem().name);
		options();
		GameRun.press('2');
		BagTest.assertPage(ActionController.getInstance(), "Plain Axe(" + unnamed.GameConfig.stateLabels[1] + ")");
		GameRun.press(GameRun.SOFT_RIGHT);
		assertTrue(unnamed.DictFaceOne.getInstance() == null);

		// one press of the right soft key leaves the shop for the NPC's dialog, which paints
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMode(1);
		assertEquals(1, GameData.getInstance().itemList.size());
		GameRun.drawnImage(ActionController.getInstance());

		// Bram's other options: a talk (kind 19) whose choices he answers, a form (kind 21) whose
		// values he answers and a notice (kind 20); the right soft key goes back to his options
		GameRun.press(GameRun.SOFT_RIGHT);
		for (int i = 0; i < 4 && GameData.getInstance().totalCount != 4003; i++) {
			GameRun.press('*');
		}
		FightTest.attack();
		waitForMode(1);
		chooseOption(1, new String[] { "Moonleaf", "Ashroot" });
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		waitForText("Only in the cave.");
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.SOFT_RIGHT);
		chooseOption(3, null);
		GameRun.waitForForm();
		unnamed.ActiveSession form = unnamed.ActiveSession.getInstance();
		((javax.microedition.lcdui.TextField) form.get(0)).setString("Aster");
		((javax.microedition.lcdui.TextField) form.get(1)).setString("Village");
		GameRun.confirm(form, form.okCommand);
		waitForText("Signed: Aster Village");
		GameRun.press(GameRun.FIRE);
		chooseOption(2, new String[] { "Understood" });
		GameRun.press(GameRun.FIRE);
		waitForText("Thank you for reading.");
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.SOFT_RIGHT);
		chooseOption(0, new String[] { "Tasks", "Ask about the herbs", "Read the notice", "Sign the book" });
		chooseOption(1, new String[] { "Moonleaf", "Ashroot" }); // a row after the notice is answered
	}

	/** In the NPC's options (four rows), the row given opens a dialog with these choices (or a form). */
	private static void chooseOption(int row, final String[] choices) throws Exception {
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == 1 && ActionController.getInstance().itemLabels != null
						&& ActionController.getInstance().itemLabels.length == 4;
			}
		});
		if (row == 0) {
			assertArrayEquals(choices, ActionController.getInstance().itemLabels);
			return;
		}
		for (int i = 0; i < row; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.FIRE);
		if (choices != null) {
			waitFor(new GameRun.Condition() {
				public boolean holds() {
					return java.util.Arrays.equals(choices, ActionController.getInstance().itemLabels);
				}
			});
		}
	}

	/** The shop's options (the left soft key), then the first: buy (or sell) the selected entry. */
	private static void buy() throws Exception {
		options();
		GameRun.press(GameRun.FIRE);
	}

	/** The bag item selected in the shop's lower region. */
	private static ItemData shopBagItem() {
		return (ItemData) ((java.util.Hashtable) GameData.getInstance().loadTable.get("Bag")).get(new Integer(GameData.getInstance().mainRegion.getSelectedId()));
	}

	/** The shop's options for the selected entry (the left soft key). */
	private static void options() throws Exception {
		GameRun.press(GameRun.SOFT_LEFT);
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return unnamed.MenuPanel.getInstance() != null && unnamed.MenuPanel.getInstance().menuType == -43;
			}
		});
	}

	/** From the start onto the map, where both NPCs of the data file have arrived. */
	static void enterWithNpcs() throws Exception {
		GameRun.enterWorld();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().questTable != null && GameData.getInstance().questTable.size() == 2;
			}
		}, 10000);
	}

	static void waitForMode(final int mode) throws InterruptedException {
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance() != null && ActionController.getInstance().getMode() == mode;
			}
		});
	}

	/** The server's text in the game's message dialog. */
	static void waitForText(final String text) throws InterruptedException {
		waitFor(new GameRun.Condition() {
			public boolean holds() {
				return text.equals(GameData.timerPrefix);
			}
		});
	}

	static void waitFor(GameRun.Condition c) throws InterruptedException {
		GameRun.waitFor(c, 15000);
	}
}
