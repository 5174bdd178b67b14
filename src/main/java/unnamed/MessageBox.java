package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Modal box drawn on top of a screen: a wrapped text, a list of entries or an amount picker. It
 * takes input before the screen under it: up and down scroll the text, move the list cursor or
 * change the amount by its step. The soft keys are drawn by the owner along the box's bottom
 * edge (boxY + boxHeight for text, boxY + marginY for a list). For a list, pageStart is the first
 * visible entry and pageSize the cursor row within the visible ones, so the chosen entry is
 * pageStart + pageSize.
 */
public class MessageBox {
	private static final byte TEXT = 0;
	private static final byte LIST = 1;
	private static final byte AMOUNT = 2;
	public short boxX;
	public short boxY;
	public short boxWidth;
	public short boxHeight;
	public short marginY;
	public short rowWidth;
	public short pageStart;
	public short pageSize;
	private byte kind;
	private byte state;
	private String title;
	private String[] lines;
	private Vector items;
	private int visibleRows;
	private int amount;
	private int max;
	private int step;

	public MessageBox() {
	}

	/**
	 * A text box; the id, row, kind and extra values are those of the screen that asked for it.
	 */
	public void setText(String text, int id, short row, byte state, byte kind, int extra) {
		this.kind = TEXT;
		this.state = state;
		this.layoutText(text, null);
	}

	public void show(String text, int id, short row, byte state, byte kind, int extra) {
		this.setText(text, id, row, state, kind, extra);
	}

	public void showMessage(String text, int id, short row, byte state, byte kind, int extra) {
		this.setText(text, id, row, state, kind, extra);
	}

	public void showText(String text) {
		this.setText(text, -1, (short) 0, (byte) 0, (byte) 1, -1);
	}

	public void showList(String text, short count, int id, byte state) {
		this.setText(text, id, count, state, (byte) 1, -1);
	}

	public void showForm(String text, short count, int id, byte state) {
		this.setText(text, id, count, state, (byte) 1, -1);
	}

	/**
	 * The amount picker of the panels' prompts (ActionController.openChoice): id is the amount it
	 * starts at and the most it goes up to.
	 */
	public void showChoice(String text, int id, byte state, int extra, short kind) {
		this.setAmount(text, id, state, 1, kind);
	}

	private void layoutText(String text, String suffix) {
		int maxWidth = GameConfig.screenWidth - 40;
		this.lines = TextUtil.wrapLines(text == null ? "" : text, maxWidth);
		int widest = 0;
		for (int i = 0; i < this.lines.length; ++i) {
			int w = GameConfig.defaultFont.stringWidth(this.lines[i]);
			if (w > widest) {
				widest = w;
			}
		}
		if (suffix != null && GameConfig.defaultFont.stringWidth(suffix) > widest) {
			widest = GameConfig.defaultFont.stringWidth(suffix);
		}
		int extraRows = suffix == null ? 0 : 1;
		// text rows that fit above the soft-key row
		int maxRows = (GameConfig.screenHeight - 60) / GameConfig.fontHeight - 1 - extraRows;
		this.visibleRows = this.lines.length < maxRows ? this.lines.length : (maxRows < 1 ? 1 : maxRows);
		this.pageStart = 0;
		this.pageSize = 0;
		this.boxWidth = (short) ((widest < 80 ? 80 : widest) + 12);
		this.boxHeight = (short) ((this.visibleRows + extraRows + 1) * GameConfig.fontHeight + 16);
		this.boxX = (short) ((GameConfig.screenWidth - this.boxWidth) / 2);
		this.boxY = (short) ((GameConfig.screenHeight - this.boxHeight) / 2);
		this.rowWidth = this.boxWidth;
		this.marginY = this.boxHeight;
	}

	/**
	 * A list of entries (Strings, or ListEntries shown by their name) under a title.
	 */
	public void setList(byte type, Vector items, String title, byte state, boolean flag) {
		this.kind = LIST;
		this.state = state;
		this.title = title;
		this.items = items == null ? new Vector() : items;
		int maxRows = (GameConfig.screenHeight - 60) / GameConfig.fontHeight - 2;
		this.visibleRows = this.items.size() < maxRows ? this.items.size() : (maxRows < 1 ? 1 : maxRows);
		this.pageStart = 0;
		this.pageSize = 0;
		this.boxX = 10;
		this.rowWidth = (short) (GameConfig.screenWidth - 20);
		this.boxWidth = this.rowWidth;
		this.marginY = (short) ((this.visibleRows + 2) * GameConfig.fontHeight + 16);
		this.boxHeight = this.marginY;
		this.boxY = (short) ((GameConfig.screenHeight - this.marginY) / 2);
	}

	/**
	 * An amount picker starting at amount, its most; up and down change it by step.
	 */
	public void setAmount(String text, int amount, byte state, int step, short mode) {
		this.kind = AMOUNT;
		this.state = state;
		this.amount = amount;
		this.max = amount;
		this.step = step > 0 ? step : 1;
		this.layoutText(text, "< " + amount + " >");
	}

	/**
	 * 1 scrolls up, 2 down.
	 */
	public void scroll(byte direction) {
		if (this.kind == AMOUNT) {
			if (direction == 1 && this.amount + this.step <= this.max) {
				this.amount += this.step;
			} else if (direction != 1 && this.amount - this.step >= 0) {
				this.amount -= this.step;
			}
		} else if (this.kind == LIST) {
			int index = this.pageStart + this.pageSize + (direction == 1 ? -1 : 1);
			if (index >= 0 && index < this.items.size()) {
				this.select(index);
			}
		} else if (direction == 1) {
			if (this.pageStart > 0) {
				--this.pageStart;
			}
		} else if (this.pageStart + this.visibleRows < this.lines.length) {
			++this.pageStart;
		}
	}

	private void select(int index) {
		if (index < this.pageStart) {
			this.pageStart = (short) index;
		} else if (index >= this.pageStart + this.visibleRows) {
			this.pageStart = (short) (index - this.visibleRows + 1);
		}
		this.pageSize = (short) (index - this.pageStart);
	}

	/**
	 * Next page of text, or the next entry of a list; both go back to the start after the end. The
	 * trade table's amount box (MenuController.showAmount) takes the keys here, as update() does
	 * for the panels' prompts: up and down change the amount, the right soft key leaves it, the
	 * left one or FIRE leaves it after using the amount: that many of the selected bag item put on
	 * the table (the bag region focused, state 4), else the hero's money offered (leftAmount).
	 */
	public void advance() {
		if (this.kind == AMOUNT) {
			GameCanvas canvas = GameCanvas.getInstance();
			MenuController table = MenuController.getInstance();
			if (canvas.isReleased(131072)) {
				table.closePanel();
			} else if (canvas.isReleased(65536) || canvas.isReleased(262144)) {
				table.closePanel();
				if (table.state == 4) {
					MenuPanel.putOnTable((ItemData) GameData.getInstance().menuTable.get(new Integer(GameData.getInstance().mainRegion.getSelectedId())), (short) this.amount);
				} else {
					GameData.getInstance().leftAmount = this.amount;
				}
			} else if (canvas.isPressed(4096)) {
				this.scroll((byte) 1);
			} else if (canvas.isPressed(8192)) {
				this.scroll((byte) 2);
			}
		} else if (this.kind == LIST) {
			int index = this.pageStart + this.pageSize + 1;
			this.select(index < this.items.size() ? index : 0);
		} else if (this.kind == TEXT) {
			this.pageStart = (short) (this.pageStart + this.visibleRows < this.lines.length ? this.pageStart + this.visibleRows : 0);
		}
	}

	/**
	 * A tap on a list row selects it.
	 */
	public void handleTap() {
		if (this.kind != LIST) {
			return;
		}
		int top = this.boxY + 8 + GameConfig.fontHeight;
		for (int row = 0; row < this.visibleRows && this.pageStart + row < this.items.size(); ++row) {
			if (GameCanvas.getInstance().consumeTap(this.boxX, top + row * GameConfig.fontHeight, this.rowWidth, GameConfig.fontHeight - 1)) {
				this.pageSize = (short) row;
				return;
			}
		}
	}

	/**
	 * The box of ActionController.activeTab: the right soft key leaves it as closeDialog does; the
	 * left one or FIRE leaves it too, after a stall's prompt (MenuPanel, modes -35 and -72, with
	 * GameData.hitCount set before it) has sent its amount for the selected goods: 3 as their new
	 * price (11266, 4), 0 and 2 as the count bought of them (11266, 8).
	 */
	public void update() {
		GameCanvas canvas = GameCanvas.getInstance();
		if (canvas.isReleased(131072) || canvas.isReleased(65536) || canvas.isReleased(262144)) {
			ActionController.getInstance().closeDialog();
			if (!canvas.isReleased(131072) && (this.state == -35 || this.state == -72)) {
				byte slot = ActionController.getInstance().frame.getSelectedId();
				if (GameData.getInstance().hitCount == 3) {
					PacketSender.getInstance().sendListingValue(slot, ((ItemData) GameData.getInstance().hintTable.get(new Integer(slot))).id, this.amount);
				} else {
					PacketSender.getInstance().sendListingBuy(slot, this.amount);
				}
			}
		} else if (canvas.isPressed(4096)) {
			this.scroll((byte) 1);
		} else if (canvas.isPressed(8192)) {
			this.scroll((byte) 2);
		}
		this.handleTap();
	}

	public void paint(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		DrawUtil.fillGradient(this.boxX, this.boxY, this.boxWidth, this.boxHeight, new int[]{9263661, 16314576, 16765114}, true);
		g.setColor(8399402);
		int y = this.boxY + 8;
		if (this.kind == LIST) {
			if (this.title != null) {
				g.drawString(this.title, this.boxX + (this.boxWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
			}
			y += GameConfig.fontHeight;
			for (int row = 0; row < this.visibleRows && this.pageStart + row < this.items.size(); ++row) {
				Object entry = this.items.elementAt(this.pageStart + row);
				String text = entry instanceof ListEntry ? ((ListEntry) entry).name : String.valueOf(entry);
				if (row == this.pageSize) {
					DrawUtil.fillGradient(this.boxX + 2, y, this.rowWidth - 4, GameConfig.fontHeight, new int[]{16753705}, false);
					g.setColor(8399402);
				}
				g.drawString(text, this.boxX + 6, y, Graphics.LEFT | Graphics.TOP);
				y += GameConfig.fontHeight;
			}
			return;
		}
		for (int i = 0; i < this.visibleRows && this.pageStart + i < this.lines.length; ++i) {
			g.drawString(this.lines[this.pageStart + i], this.boxX + 6, y, Graphics.LEFT | Graphics.TOP);
			y += GameConfig.fontHeight;
		}
		if (this.kind == AMOUNT) {
			g.setColor(16711680);
			g.drawString("< " + this.amount + " >", this.boxX + (this.boxWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public void draw(Graphics g) {
		this.paint(g);
	}
}
