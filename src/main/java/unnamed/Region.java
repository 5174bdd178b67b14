package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrollable, selectable list or grid drawn in a rectangle. Its cells are rowHeight pixels
 * square; a region narrower than two cells is a plain list. The entries come from a Hashtable
 * keyed by Integer ids (sorted ascending), from a Vector, or from a bare count; the selected
 * id is what callers wrap in an Integer to look the record up in their own table. Keys are moved
 * by the owning screen; update() takes the pointer: a first tap selects a cell and marks the
 * region done, a second tap on the selected cell confirms it.
 */
public class Region {
	// page shown by the text popup, shared by all regions
	public static int pageIndex;
	// text lines a detail box is raised by
	public static byte scrollRows = 2;
	public int left;
	public int top;
	public int width;
	public int height;
	private int rowHeight;
	private int cols;
	private int rows;
	private Hashtable table;
	private Vector list;
	private int[] keys;
	private int count;
	private int index;
	private int first;
	private byte category;
	private boolean open;
	private boolean active;
	private boolean focused;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean done;
	private boolean confirmed;
	private boolean changed;

	public Region(int x, int y, int width, int height, int rowHeight, boolean open) {
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
		this.rowHeight = rowHeight > 0 ? rowHeight : GameConfig.fontHeight;
		this.open = open;
		this.active = open;
		this.focused = open;
		this.rebuild();
	}

	/**
	 * Recomputes the grid after the rectangle moved.
	 */
	public void rebuild() {
		this.cols = this.width / this.rowHeight < 2 ? 1 : this.width / this.rowHeight;
		this.rows = this.height / this.rowHeight < 1 ? 1 : this.height / this.rowHeight;
		this.clamp();
	}

	public void setItems(Hashtable items) {
		this.setContent(items);
	}

	public void setTable(Hashtable items) {
		this.setContent(items);
	}

	public void setData(Hashtable items) {
		this.setContent(items);
	}

	public void setContent(Object content) {
		if (content != this.table && content != this.list) {
			this.changed = true;
		}
		if (content instanceof Hashtable) {
			this.table = (Hashtable) content;
			this.list = null;
		} else if (content instanceof Vector) {
			this.list = (Vector) content;
			this.table = null;
		} else {
			this.table = null;
			this.list = null;
		}
		this.refresh();
	}

	public void setItemCount(int count) {
		this.table = null;
		this.list = null;
		this.keys = null;
		this.count = count;
		this.clamp();
	}

	public void setCapacity(int capacity) {
		if (this.table == null && this.list == null) {
			this.count = capacity;
		}
		this.clamp();
	}

	public void setSize(int capacity) {
		this.setCapacity(capacity);
	}

	/**
	 * The screens set it on every paint: only another category starts the cursor again at the first cell.
	 */
	public void setCategory(byte category) {
		if (category != this.category) {
			this.category = category;
			this.index = 0;
			this.first = 0;
		}
	}

	/**
	 * Takes the current size of the content and sorts the table's ids.
	 */
	public void refresh() {
		if (this.table != null) {
			this.keys = new int[this.table.size()];
			int n = 0;
			Enumeration e = this.table.keys();
			while (e.hasMoreElements() && n < this.keys.length) {
				int key = ((Integer) e.nextElement()).intValue();
				int j = n++;
				while (j > 0 && this.keys[j - 1] > key) {
					this.keys[j] = this.keys[j - 1];
					--j;
				}
				this.keys[j] = key;
			}
			this.count = n;
		} else if (this.list != null) {
			this.keys = null;
			this.count = this.list.size();
		}
		this.changed = false;
		this.clamp();
	}

	public boolean needsRefresh() {
		if (this.changed) {
			return true;
		}
		if (this.table != null) {
			return this.table.size() != this.count;
		}
		return this.list != null && this.list.size() != this.count;
	}

	public void reset() {
		this.index = 0;
		this.first = 0;
		this.done = false;
		this.confirmed = false;
	}

	private void clamp() {
		if (this.index >= this.count) {
			this.index = this.count - 1;
		}
		if (this.index < 0) {
			this.index = 0;
		}
		int perPage = this.rows * this.cols;
		if (this.index < this.first) {
			this.first = this.index - this.index % this.cols;
		} else if (this.index >= this.first + perPage) {
			this.first = this.index - this.index % this.cols - (this.rows - 1) * this.cols;
		}
		if (this.first < 0) {
			this.first = 0;
		}
	}

	private void moveTo(int newIndex) {
		if (newIndex >= 0 && newIndex < this.count) {
			this.index = newIndex;
			this.clamp();
		}
	}

	public void moveNext() {
		this.moveTo(this.index + 1);
	}

	public void movePrevious() {
		this.moveTo(this.index - 1);
	}

	public void selectNext() {
		this.moveNext();
	}

	public void selectPrevious() {
		this.movePrevious();
	}

	public void moveUp() {
		this.moveTo(this.index - this.cols);
	}

	public void moveDown() {
		this.moveTo(this.index + this.cols);
	}

	public void moveLeft() {
		if (this.index % this.cols > 0) {
			this.moveTo(this.index - 1);
		}
	}

	public void moveRight() {
		if (this.index % this.cols < this.cols - 1) {
			this.moveTo(this.index + 1);
		}
	}

	public void nextPage() {
		int perPage = this.rows * this.cols;
		if (this.index + perPage < this.count) {
			this.moveTo(this.index + perPage);
		} else {
			this.moveTo(this.count - 1);
		}
	}

	public void previousPage() {
		int perPage = this.rows * this.cols;
		this.moveTo(this.index - perPage < 0 ? 0 : this.index - perPage);
	}

	public void setIndex(byte index) {
		this.moveTo(index);
	}

	public void setValue(byte index) {
		this.moveTo(index);
	}

	public void selectIndex(byte index, boolean focus) {
		this.moveTo(index);
		this.focused = focus;
	}

	public void setFocus(byte index, boolean focus) {
		this.selectIndex(index, focus);
	}

	public void setPage(byte page, boolean focus) {
		this.moveTo(page * this.rows * this.cols);
		this.focused = focus;
	}

	/**
	 * Selects the entry with the given id.
	 */
	public void select(byte id, boolean focus) {
		for (int i = 0; i < this.count; ++i) {
			if (this.idAt(i) == id) {
				this.moveTo(i);
				break;
			}
		}
		this.focused = focus;
	}

	public void select(Hashtable items, boolean focus) {
		this.setContent(items);
		this.reset();
		this.focused = focus;
	}

	private int idAt(int i) {
		return this.keys != null && i < this.keys.length ? this.keys[i] : i;
	}

	public byte getSelectedId() {
		return (byte) this.idAt(this.index);
	}

	public byte getItemId() {
		return this.getSelectedId();
	}

	public byte getSelection() {
		return this.getSelectedId();
	}

	public byte getId() {
		return this.getSelectedId();
	}

	public int getSlot() {
		return this.idAt(this.index);
	}

	public byte getSelectedIndex() {
		return (byte) this.index;
	}

	public int getIndex() {
		return this.index;
	}

	public int getCursor() {
		return this.index;
	}

	public int getCount() {
		return this.count;
	}

	public int count() {
		return this.count;
	}

	/**
	 * Whether the selected cell holds an entry of items (a table keyed by id, or a list).
	 */
	public boolean hasItem(Object items) {
		if (items instanceof Hashtable) {
			return ((Hashtable) items).containsKey(new Integer(this.idAt(this.index)));
		}
		return items instanceof Vector && this.index < ((Vector) items).size() && ((Vector) items).elementAt(this.index) != null;
	}

	/**
	 * The selected entry's id, or -1 when the region is empty.
	 */
	public int getCurrentValue() {
		return this.count == 0 ? -1 : this.idAt(this.index);
	}

	public int getSelectedValue() {
		return this.getCurrentValue();
	}

	public int getValue() {
		return this.getCurrentValue();
	}

	public int getRowCount() {
		return (this.count + this.cols - 1) / this.cols;
	}

	public int getColCount() {
		return this.cols;
	}

	public int getRowIndex() {
		return this.index / this.cols;
	}

	public int getColIndex() {
		return this.index % this.cols;
	}

	public int getX() {
		return this.left;
	}

	public int getY() {
		return this.top;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public int getHitX() {
		return this.left;
	}

	public int getHitY() {
		return this.top;
	}

	public int getHitW() {
		return this.width;
	}

	public int getHitH() {
		return this.height;
	}

	public void setActive(boolean active) {
		this.active = active;
		this.focused = active;
		if (!active) {
			this.done = false;
			this.confirmed = false;
		}
	}

	public boolean isActive() {
		return this.active;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public boolean hasFocus() {
		return this.focused;
	}

	public boolean isFocused() {
		return this.focused;
	}

	/**
	 * Focus follows the active flag.
	 */
	public void updateFocus() {
		this.focused = this.active;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isOpen() {
		return this.open;
	}

	public boolean isDone() {
		return this.done;
	}

	public boolean isConfirmed() {
		return this.confirmed;
	}

	public boolean isSelected() {
		return this.focused && this.count > 0;
	}

	public boolean isValid() {
		return this.count > 0 && this.index < this.count;
	}

	/**
	 * A press on the region: the first marks it done (wasPressed), a press on a region already
	 * done confirms its entry (isExit).
	 */
	public void press() {
		if (this.count > 0) {
			if (this.done) {
				this.confirmed = true;
			}
			this.done = true;
		}
	}

	public boolean wasPressed() {
		return this.done;
	}

	public boolean isExit() {
		return this.confirmed;
	}

	/**
	 * Moves to the next entry, back to the first after the last.
	 */
	public void advance() {
		if (this.count > 0) {
			this.index = (this.index + 1) % this.count;
			this.clamp();
		}
	}

	/**
	 * Takes a tap inside the region: the first selects the cell under it, a tap on the selected
	 * cell confirms it.
	 */
	public void update() {
		this.confirmed = false;
		if (!this.active || !this.enabled || !this.visible) {
			return;
		}
		GameCanvas canvas = GameCanvas.getInstance();
		if (canvas != null && canvas.tapPending && canvas.tapX >= this.left && canvas.tapX < this.left + this.width && canvas.tapY >= this.top && canvas.tapY < this.top + this.height) {
			int cell = this.first + (canvas.tapY - this.top) / this.rowHeight * this.cols + (canvas.tapX - this.left) / this.rowHeight;
			if (cell < this.count && canvas.consumeTap(this.left, this.top, this.width, this.height)) {
				if (this.done && cell == this.index) {
					this.confirmed = true;
				} else {
					this.moveTo(cell);
					this.done = true;
				}
			}
		}
	}

	/**
	 * Draws the visible cells: text entries as text, and a frame on the selected cell while the
	 * region has focus.
	 */
	/**
	 * Takes items as content and paints on the canvas graphics.
	 */
	public void draw(Object items) {
		this.setContent(items);
		this.paint(GameCanvas.screenGraphics);
	}

	public void paint(Graphics g) {
		if (!this.visible) {
			return;
		}
		int perPage = this.rows * this.cols;
		for (int i = this.first; i < this.count && i < this.first + perPage; ++i) {
			int cx = this.left + (i - this.first) % this.cols * this.rowHeight;
			int cy = this.top + (i - this.first) / this.cols * this.rowHeight;
			int cw = this.cols == 1 ? this.width : this.rowHeight;
			Object value = this.list != null ? this.list.elementAt(i) : (this.table != null ? this.table.get(new Integer(this.idAt(i))) : null);
			if (value instanceof String) {
				g.setColor(0);
				g.drawString((String) value, cx + 2, cy + ((this.rowHeight - GameConfig.fontHeight) >> 1), 20);
			}
			if (i == this.index && this.focused) {
				g.setColor(16711680);
				g.drawRect(cx, cy, cw - 1, this.rowHeight - 1);
			}
		}
	}
}
