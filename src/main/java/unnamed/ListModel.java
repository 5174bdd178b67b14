package unnamed;

/**
 * The id of the entry chosen in a list, used to select it again in its table.
 */
public class ListModel {
	private int value;

	public ListModel(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
