package unnamed;

/**
 * Debug log: lines go to the console.
 */
public class Logger {
	private static Logger instance;

	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public void log(String text) {
		System.out.println(text);
	}

	public void write(String text) {
		this.log(text);
	}
}
