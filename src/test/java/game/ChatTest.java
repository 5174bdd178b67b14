package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.Keypad;
import unnamed.Message;
import unnamed.ScreenManager;
import unnamed.StringTable;
import unnamed.TextRun;

/**
 * J15: a line typed in the chat form goes out on the chosen channel; the stand-in passes it on and
 * it shows in the chat bar and in that channel's log. A private line goes to the named player,
 * and a reply from the chat log opens the private form for him; a channel-11 line's reply opens
 * the form on the log tab's channel.
 */
public class ChatTest {
	static final StringTable LINES = new StringTable("TempFaceDictTwo.bin");

	@Test
	public void chatLinesComeBackInTheChatBarAndTheLog() throws Exception {
		GameRun.enterWorld();
		send(openChat(), "hello all", "", 1);
		Vector line = waitForLine("hello all");
		assertEquals("Aster", ((TextRun) line.elementAt(0)).sourceName);
		assertEquals(line, GameData.getInstance().doorList.elementAt(0));

		// a private line: the hero's own is shown as "to Brand"
		send(openChat(), "hi there", "Brand", 0);
		assertEquals("Brand", ((TextRun) waitForLine(LINES.get(30) + "Brand" + LINES.get(31) + "hi there").elementAt(0)).sourceType);

		// the chat log (key 0), the newest line, its options, the second one: reply in private
		GameRun.press('0');
		// its rows (from cursor.top + 8) and their clip (from 6 + cursor.headerHeight) start under the tab row
		Keypad tabs = ActionController.getInstance().cursor;
		int tabBottom = tabs.getRect()[1] + tabs.getRect()[3];
		assertTrue(tabs.top + 8 >= tabBottom && 6 + tabs.headerHeight >= tabBottom);
		// its first option, a link's page, on this line without links closes the options and opens nothing
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.getInstance().isOpen(5);
			}
		}, 10000);
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		assertEquals(41, form.screenType);
		assertTrue(form.getTitle().endsWith("Brand"));
		((TextField) form.get(0)).setString("see you");
		GameRun.confirm(form, form.okCommand);
		line = waitForLine("Brand" + LINES.get(31) + "see you");
		assertEquals("Brand", ((TextRun) line.elementAt(0)).sourceType);
		assertEquals(line, GameData.getInstance().spellList.elementAt(0));

		// back out of the log; the emote picker (the form's extra command) shows the icons on the
		// map, and the third one goes into the draft, which comes back in the form and is sent
		GameRun.press(GameRun.SOFT_RIGHT);
		ActiveSession chat = openChat();
		((TextField) chat.get(0)).setString("smile");
		Field extra = ActiveSession.class.getDeclaredField("extraCommand");
		extra.setAccessible(true);
		GameRun.confirm(chat, (Command) extra.get(chat));
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		String text = ((TextField) chat.get(0)).getString();
		assertTrue(text, text.indexOf("#C12") != -1 && text.indexOf("smile") != -1);
		send(chat, text, "", 1);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Vector newest = (Vector) GameData.getInstance().weaponList.elementAt(0);
				boolean icon = false, smile = false;
				for (int i = 0; i < newest.size(); i++) {
					TextRun run = (TextRun) newest.elementAt(i);
					icon |= run.kind == 2 && run.iconIndex == 2;
					smile |= run.text != null && run.text.indexOf("smile") != -1;
				}
				return icon && smile;
			}
		}, 10000);

		// the channel-11 line (the data file's notice) offers the reply, which opens the form on
		// the channel of the log's tab (messages: private) after a line to all
		GameRun.press('0');
		Vector rows = GameData.getInstance().weaponList;
		for (int i = 0; ((TextRun) ((Vector) rows.elementAt(i)).elementAt(0)).highlight != 11; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		form = ActiveSession.getInstance();
		assertEquals(40, form.screenType);
		assertEquals(0, ((ChoiceGroup) form.get(2)).getSelectedIndex());
		Field cancel = ActiveSession.class.getDeclaredField("cancelCommand");
		cancel.setAccessible(true);
		GameRun.confirm(form, (Command) cancel.get(form));
		GameRun.press(GameRun.SOFT_RIGHT);

		// a private line to a name nobody has is answered with a notice
		send(openChat(), "anyone?", "Nobody", 0);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Vector bubbles = GameCanvas.getInstance().messages;
				return bubbles != null && bubbles.size() > 0
						&& "Nobody is not online.".equals(((Message) bubbles.lastElement()).text);
			}
		}, 10000);

		// an item in a line: the form's item command opens the bag, whose item option puts [z0] in
		// the draft; the stand-in makes it a link, and the log's first option on it (10757) opens
		// the item's details (7462)
		chat = openChat();
		((TextField) chat.get(0)).setString("look");
		Field item = ActiveSession.class.getDeclaredField("itemCommand");
		item.setAccessible(true);
		GameRun.confirm(chat, (Command) item.get(chat));
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !GameCanvas.getInstance().dialogOpen && GameData.getInstance().menuTable != null;
			}
		}, 10000);
		BagTest.waitForDrawnTable();
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.press('2');
		GameRun.waitForForm();
		send(chat, ((TextField) chat.get(0)).getString(), "Brand", 0);
		waitForLine("look[Iron Sword]");
		GameRun.press('0');
		GameRun.press(GameRun.FIRE);
		GameRun.press('1');
		GameRun.waitForDrawn(unnamed.ActionController.getInstance(), "Aplainironblade.");
	}

	/** The quick menu (left soft key), its sixth row: the chat form. */
	static ActiveSession openChat() throws Exception {
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('6');
		GameRun.waitForForm();
		return ActiveSession.getInstance();
	}

	/** Fills the chat form (text, name, channel row) and presses OK. */
	static void send(ActiveSession form, String text, String name, int channelRow) {
		((TextField) form.get(0)).setString(text);
		((TextField) form.get(1)).setString(name);
		((ChoiceGroup) form.get(2)).setSelectedIndex(channelRow, true);
		GameRun.confirm(form, form.okCommand);
	}

	/** Waits until the newest line of the chat bar ends with the text; returns it. */
	static Vector waitForLine(final String text) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				Vector all = GameData.getInstance().weaponList;
				if (all == null) {
					return false;
				}
				StringBuffer b = new StringBuffer();
				Vector line = (Vector) all.elementAt(0);
				for (int i = 0; i < line.size(); i++) {
					b.append(((TextRun) line.elementAt(i)).text);
				}
				return b.toString().endsWith(text);
			}
		}, 10000);
		return (Vector) GameData.getInstance().weaponList.elementAt(0);
	}
}
