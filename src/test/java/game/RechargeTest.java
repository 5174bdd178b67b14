package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.MenuController;
import unnamed.MenuScreen2;
import unnamed.Message;
import unnamed.ScreenManager;

/** J28: the recharge menus show the data file's products and, on rows 3 and 4, its texts; a payment request is answered unpaid, and the client shows that answer; a card product's number and password go out with the order of its answer, answered unpaid too. */
public class RechargeTest {
	@Test
	public void aPaymentRequestIsAnsweredUnpaid() throws Exception {
		GameRun.enterWorld();
		GameRun.press(GameRun.SOFT_RIGHT); // main menu
		GameRun.press('5'); // its mall options (-16)
		GameRun.press('2'); // recharge: request 15126, the lists 15112 open menu -18
		waitForMenu(-18);
		GameRun.press('3'); // row 3: 15123 [b 1], its text in panel -26
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == -26;
			}
		}, 10000);
		assertTrue(HelpTest.drawn(ActionController.getInstance()).indexOf("Gold comes with each product bought; nothing is ever paid here.") != -1);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press('5');
		GameRun.press('2');
		waitForMenu(-18);
		GameRun.press('1'); // the products (-19)
		waitForMenu(-19);
		assertArrayEquals(new String[] { "100 Gold", "500 Gold", "Card 50" }, MenuScreen2.getInstance().items);
		GameRun.press('2'); // "500 Gold": the confirmation (dialog -16)
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == -16;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_LEFT); // confirm: the payment request 15110
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				java.util.Vector messages = GameCanvas.getInstance().messages;
				return messages != null && !messages.isEmpty()
						&& "Payment service stand-in: 500 Gold was not paid.".equals(((Message) messages.elementAt(0)).text);
			}
		}, 10000);
		assertEquals(-19, MenuScreen2.getInstance().action);

		GameRun.press('3'); // "Card 50": the request 15110 at once, its answer, then the card's form
		GameRun.waitForForm();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().verifyInfo != null;
			}
		}, 10000);
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString("12345");
		((TextField) form.get(1)).setString("6789");
		GameRun.confirm(form, form.okCommand); // the card's panel (-20)
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == -20;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_LEFT); // confirm: 15120 with the answer's order, answered unpaid
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				java.util.Vector messages = GameCanvas.getInstance().messages;
				return messages != null && !messages.isEmpty()
						&& "Payment service stand-in: Card 50 was not paid.".equals(((Message) messages.lastElement()).text);
			}
		}, 10000);
	}

	private static void waitForMenu(final int action) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen2.getInstance() != null && MenuScreen2.getInstance().action == action;
			}
		}, 10000);
	}
}
