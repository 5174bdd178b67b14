package unnamed;

/**
 * One cell of a LayoutGrid: its rectangle in screen pixels. Callers read it through the fields or
 * through the accessors under their several names.
 */
public class GridCell {
	public int x;
	public int y;
	public int width;
	public int height;
	// horizontal centre of the cell
	public int offsetX;

	public GridCell(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.offsetX = x + (width >> 1);
	}

	public short x() {
		return (short) this.x;
	}

	public short y() {
		return (short) this.y;
	}

	public short width() {
		return (short) this.width;
	}

	public short height() {
		return (short) this.height;
	}

	public short centerX() {
		return (short) (this.x + (this.width >> 1));
	}

	public short centerY() {
		return (short) (this.y + (this.height >> 1));
	}

	public short getX() {
		return (short) this.x;
	}

	public short getY() {
		return (short) this.y;
	}

	public int getWidth() {
		return this.width;
	}

	public short getHeight() {
		return (short) this.height;
	}

	public short getCenterX() {
		return this.centerX();
	}

	public short getCenterY() {
		return this.centerY();
	}

	public int right() {
		return this.x + this.width;
	}

	public int bottom() {
		return this.y + this.height;
	}
}
