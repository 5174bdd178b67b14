package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tab or button row shared by many modes, with a selection cursor. setLayout places the labels
 * side by side in the rectangle; heightPx (and bottomY, height, top, headerHeight) is then the
 * row's bottom edge, so the regions placed below it start there: the lists read top + 8 as their
 * first row and 6 + headerHeight as their clip. The screen moves the cursor with stepForward/stepBack
 * or setIndex; update() takes a tap on a tab, and hasTap/consume let a screen take it itself.
 */
public class Keypad {
	public boolean active;
	public boolean enabled = true;
	public boolean focused;
	public boolean locked;
	public boolean pressed;
	public boolean busy;
	public boolean pending;
	public int top;
	public int height;
	public int heightPx;
	public int bottomY;
	public int headerHeight;
	// height of the area below the row, given by the long form of setLayout
	public short extent;
	private short x;
	short y;
	private short rowHeight;
	private short width;
	private String[] labels;
	private byte index;

	public Keypad() {
	}

	public void setLayout(short x, short y, short width, short height, String[] labels, byte selected) {
		this.x = x;
		this.y = y;
		this.rowHeight = height;
		this.top = y + height;
		this.width = width;
		this.headerHeight = y + height;
		this.labels = labels;
		this.index = selected;
		this.heightPx = y + height;
		this.bottomY = y + height;
		this.height = y + height;
		this.pressed = false;
	}

	public void setLayout(short x, short y, short width, short height, String[] labels, byte selected, short areaWidth, short areaHeight) {
		this.setLayout(x, y, width, height, labels, selected);
		this.extent = areaHeight;
	}

	public void init(short x, short y, short width, short height, String[] labels, byte selected) {
		this.setLayout(x, y, width, height, labels, selected);
	}

	public void setup(short x, short y, short width, short height, String[] labels, byte selected) {
		this.setLayout(x, y, width, height, labels, selected);
	}

	public void setItems(short x, short y, int width, short height, String[] labels, byte selected) {
		this.setLayout(x, y, (short) width, height, labels, selected);
	}

	public void setBounds(short x, short y, short width, short height, String[] labels, byte selected) {
		this.setLayout(x, y, width, height, labels, selected);
	}

	private int count() {
		return this.labels == null ? 0 : this.labels.length;
	}

	public void setIndex(byte index) {
		if (index >= 0 && index < this.count()) {
			this.index = index;
		}
	}

	public void stepForward() {
		if (this.count() > 0) {
			this.index = (byte) ((this.index + 1) % this.count());
		}
	}

	public void stepBack() {
		if (this.count() > 0) {
			this.index = (byte) ((this.index + this.count() - 1) % this.count());
		}
	}

	public void moveDown() {
		this.stepForward();
	}

	public void moveUp() {
		this.stepBack();
	}

	public void nextPage() {
		this.stepForward();
	}

	public void previousPage() {
		this.stepBack();
	}

	public void reset() {
		this.index = 0;
		this.pressed = false;
		this.pending = false;
	}

	public byte getIndex() {
		return this.index;
	}

	public byte getSelected() {
		return this.index;
	}

	public byte getSelectedTab() {
		return this.index;
	}

	public byte getSelection() {
		return this.index;
	}

	public byte getSelectedKey() {
		return this.index;
	}

	public byte getCurrentIndex() {
		return this.index;
	}

	public byte currentIndex() {
		return this.index;
	}

	public byte getState() {
		return this.index;
	}

	public byte getValue() {
		return this.index;
	}

	public int getKey() {
		return this.index;
	}

	public short[] getPosition() {
		return new short[]{this.x, (short) this.top, this.width, (short) this.headerHeight};
	}

	public short[] getRect() {
		return new short[]{this.x, this.y, this.width, this.rowHeight};
	}

	public int[] getBounds() {
		return new int[]{this.x, this.top, this.width, this.headerHeight};
	}

	/**
	 * Index of the tab under the latched tap, or -1.
	 */
	private int tabAtTap() {
		GameCanvas canvas = GameCanvas.getInstance();
		if (this.count() == 0 || canvas == null || !canvas.wasTapped(this.x, this.y, this.width, this.rowHeight)) {
			return -1;
		}
		int tab = (canvas.tapX - this.x) * this.count() / (this.width > 0 ? this.width : 1);
		return tab < 0 ? 0 : (tab >= this.count() ? this.count() - 1 : tab);
	}

	public boolean hasTap() {
		return this.enabled && this.tabAtTap() >= 0;
	}

	/**
	 * Selects the tapped tab and takes the tap off the canvas.
	 */
	public void consume() {
		int tab = this.tabAtTap();
		if (tab >= 0) {
			this.index = (byte) tab;
			this.pressed = true;
			GameCanvas.getInstance().consumeTap(this.x, this.y, this.width, this.rowHeight);
		}
	}

	public void update() {
		if (this.enabled && !this.locked && this.hasTap()) {
			this.consume();
		}
	}

	public void handleTouch() {
		this.update();
	}

	/**
	 * Tabs side by side, the selected one filled.
	 */
	public void paint(Graphics g) {
		int n = this.count();
		if (n == 0) {
			return;
		}
		int tabWidth = this.width / n;
		for (int i = 0; i < n; ++i) {
			int tx = this.x + i * tabWidth;
			if (i == this.index) {
				g.setColor(this.focused ? 16753705 : 16765114);
				g.fillRect(tx, this.y, tabWidth - 1, this.rowHeight);
			}
			g.setColor(8399402);
			g.drawRect(tx, this.y, tabWidth - 1, this.rowHeight - 1);
			if (this.labels[i] != null) {
				g.drawString(this.labels[i], tx + (tabWidth >> 1), this.y + ((this.rowHeight - GameConfig.fontHeight) >> 1), 17);
			}
		}
	}

	public void draw(Graphics g) {
		this.paint(g);
	}
}
