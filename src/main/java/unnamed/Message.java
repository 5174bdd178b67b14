package unnamed;

/**
 * One message bubble of GameCanvas: the text wrapped into lines, its box and the ticks it has
 * left.
 */
public class Message {
	public String text;
	public String[] lines;
	public int color;
	public short x;
	public int y;
	public int width;
	public short height;
	public int remaining;

	public Message(GameCanvas canvas, Object unused) {
	}
}
