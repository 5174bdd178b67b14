package unnamed;

/**
 * Splits a rectangle into rows x cols cells whose heights and widths are the given percentages of
 * it. Cells are addressed 1-based as (row, col). The last row and column take what rounding
 * leaves, so the cells always fill the rectangle.
 */
public class LayoutGrid {
	// title text of the panel screens: centre x, y inside the title band; width of the panel frame
	public static int titleX = GameConfig.screenWidth >> 1;
	public static int titleY = (30 - GameConfig.fontHeight) >> 1;
	public static int frameWidth = GameConfig.screenWidth - 4;
	private GridCell[][] cells;

	public LayoutGrid(short x, short y, short width, short height, short rows, short cols, short[] rowPercents, short[] colPercents) {
		int[] rowY = split(y, height, rows, rowPercents);
		int[] colX = split(x, width, cols, colPercents);
		this.cells = new GridCell[rows][cols];
		for (int r = 0; r < rows; ++r) {
			for (int c = 0; c < cols; ++c) {
				this.cells[r][c] = new GridCell(colX[c], rowY[r], colX[c + 1] - colX[c], rowY[r + 1] - rowY[r]);
			}
		}
	}

	/**
	 * Edges of count parts of a span: start, then each boundary, then start + size. Missing
	 * percentages share the span equally.
	 */
	private static int[] split(int start, int size, int count, short[] percents) {
		int[] edges = new int[count + 1];
		int sum = 0;
		edges[0] = start;
		for (int i = 0; i < count; ++i) {
			sum += percents != null && i < percents.length ? percents[i] : 100 / count;
			edges[i + 1] = start + size * sum / 100;
		}
		edges[count] = start + size;
		return edges;
	}

	public GridCell cell(int row, int col) {
		return this.cells[row - 1][col - 1];
	}

	public GridCell getCell(int row, int col) {
		return this.cell(row, col);
	}

	public GridCell cellAt(int row, int col) {
		return this.cell(row, col);
	}
}
