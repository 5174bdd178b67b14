package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable, selectable grid of item cells drawn in a rectangle: cells of 22 pixels, 2 apart
 * (the trade table centres its 3 x 2 grid of six as 70 x 46 pixels, the quest panel places its
 * reward cells 24 pixels apart), as many columns as the width holds, at most GameConfig.cellSize
 * (the first commit's bag rows). It shows capacity cells, or more when its content holds more
 * entries. The entries come from a Hashtable keyed by Integer ids (sorted ascending, in the
 * first cells), from a Vector, or from a bare count; the selected id is what callers wrap in an
 * Integer to look the record up in their own table (-1 on an empty cell, which only the trade
 * table's grid moves reach). The screens set the content in their paint, and the setters draw
 * it there. Keys are moved by the owning screen; update() takes the pointer: a first tap selects
 * a cell and marks the region done, a second tap on the selected cell confirms it.
 */
public class Region {
	// page shown by the text popup, shared by all regions: the lines an item page (DictFaceOne)
	// is scrolled by, which its socket box (ActionController.paintItemBox) is raised by
	public static int pageIndex;
	public int left;
	public int top;
	public int width;
	public int height;
	// a cell and its distance to the next
	private static final int CELL = 22;
	private static final int PITCH = 24;
	private int capacity;
	private int cols;
	private int rows;
	private Hashtable table;
	private Vector list;
	private int[] keys;
	// the entries of the content, and the cells: at least capacity
	private int count;
	private int cells;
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

	public Region(int x, int y, int width, int height, int capacity, boolean open) {
		this.left = x;
		this.top = y;
		this.width = width;
		this.height = height;
		this.capacity = capacity;
		this.open = open;
		this.active = open;
		this.focused = open;
		this.rebuild();
	}

	/**
	 * Recomputes the grid after the rectangle moved.
	 */
	public void rebuild() {
		this.cols = Math.max(1, Math.min(GameConfig.cellSize, (this.width + PITCH - CELL) / PITCH));
		this.rows = Math.max(1, (this.height + PITCH - CELL) / PITCH);
		this.clamp();
	}

	public void setItems(Hashtable items) {
		this.draw(items);
	}

	public void setTable(Hashtable items) {
		this.draw(items);
	}

	public void setData(Hashtable items) {
		this.draw(items);
	}

	public void setContent(Object content) {
		this.draw(content);
	}

	private void store(Object content) {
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
		this.setCapacity(count);
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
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
		this.cells = Math.max(this.capacity, this.count);
		if (this.index >= this.cells) {
			this.index = this.cells - 1;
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

	/**
	 * The screens' steps walk the entries (they stop at the first and the last one); a step back
	 * from an empty cell is always taken.
	 */
	private void moveTo(int newIndex) {
		if (newIndex < this.count || newIndex < this.index) {
			this.moveToCell(newIndex);
		}
	}

	/**
	 * The four directions of a grid (the trade table's) walk all its cells.
	 */
	private void moveToCell(int newIndex) {
		if (newIndex >= 0 && newIndex < this.cells) {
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
		this.moveToCell(this.index - this.cols);
	}

	public void moveDown() {
		this.moveToCell(this.index + this.cols);
	}

	public void moveLeft() {
		if (this.index % this.cols > 0) {
			this.moveToCell(this.index - 1);
		}
	}

	public void moveRight() {
		if (this.index % this.cols < this.cols - 1) {
			this.moveToCell(this.index + 1);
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
		this.store(items);
		this.reset();
		this.focused = focus;
	}

	private int idAt(int i) {
		if (this.keys != null) {
			return i < this.keys.length ? this.keys[i] : -1;
		}
		return i;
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
		return (this.cells + this.cols - 1) / this.cols;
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
			int col = (canvas.tapX - this.left) / PITCH;
			int cell = this.first + (canvas.tapY - this.top) / PITCH * this.cols + col;
			if (col < this.cols && cell < this.count && canvas.consumeTap(this.left, this.top, this.width, this.height)) {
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
	 * Takes items as content and paints on the canvas graphics.
	 */
	public void draw(Object items) {
		this.store(items);
		if (GameCanvas.screenGraphics != null) {
			this.paint(GameCanvas.screenGraphics);
		}
	}

	/**
	 * Draws the visible cells: an empty frame, or an item as the bag draws a worn one (its colour,
	 * its icon centred) with its count when it holds more than one; a frame on the selected cell
	 * while the region has focus.
	 */
	public void paint(Graphics g) {
		if (!this.visible) {
			return;
		}
		int perPage = this.rows * this.cols;
		for (int i = this.first; i < this.cells && i < this.first + perPage; ++i) {
			int cx = this.left + (i - this.first) % this.cols * PITCH;
			int cy = this.top + (i - this.first) / this.cols * PITCH;
			Object value = i >= this.count ? null : (this.list != null ? this.list.elementAt(i) : (this.table != null ? this.table.get(new Integer(this.idAt(i))) : null));
			if (value instanceof ItemData) {
				ItemData item = (ItemData) value;
				// the colour of quality 1 is black, which the bag's worn slots fill white
				int color = item.color == 0 ? 16777215 : item.color;
				DrawUtil.fillGradient(cx, cy, CELL, CELL, new int[] { 11370322, color, color }, true);
				Image image = GameHud.getInstance().getIcon(item.iconId);
				if (image != null) {
					DrawUtil.drawImage(image, cx + (CELL - image.getWidth() >> 1), cy + (CELL - image.getHeight() >> 1), 20);
				}
				if (item.count > 1) {
					g.setColor(0);
					g.drawString(String.valueOf(item.count), cx + CELL - 1, cy + CELL, Graphics.RIGHT | Graphics.BOTTOM);
				}
			} else {
				DrawUtil.drawRect(cx, cy, CELL, CELL, Drawable.emptyColor, true);
			}
			if (i == this.index && this.focused) {
				Overlay.getInstance().drawBox(g, cx, cy, CELL, CELL);
			}
		}
	}
}
