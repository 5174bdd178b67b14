/*
 * Lets the user edit and store the settings of a key-driven tool: a save path prefix, two key
 * codes, an interval and a compression level, all kept in static fields of Canvas and Constants.
 * loadSettings fills those statics from record 1 of a record store, or from application properties
 * when the record can't be read. The form starts from the current statics, and its OK command
 * parses the fields back into them and writes the same layout that loadSettings reads. Every
 * command then shows the canvas again.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

final class KeyConfigForm extends Form implements CommandListener{
	private TextField pathField;
	private TextField captureKeyField;
	private TextField setKeyField;
	private TextField compressField;
	private TextField waitField;
	
	private Canvas canvas;
	/**
	 * Static, so the full-screen state is shared by every form; it starts true, so the first
	 * toggle turns full screen off.
	 */
	private static boolean fullScreen = true;

	/**
	 * Shows itself at once through MIDhack.display, so a MIDhack must already be constructed. The
	 * fields start from the statics, so loadSettings has to run first for stored values to appear.
	 */
	KeyConfigForm(Canvas canvas) {
		super("\u0110\u1eb7t ph\u00edm");
		append(pathField = new TextField("\u0110\u01b0\u1eddng d\u1eabn l\u01b0u v\u00e0 ti\u1ec1n t\u1ed1: ", Constants.savePath,
				4096, TextField.ANY));
		append(captureKeyField = new TextField("Ph\u00edm ch\u1ee5p: ", String.valueOf(Canvas.jiekey), 20, TextField.NUMERIC));
		append(setKeyField = new TextField("\u0110\u1eb7t ph\u00edm: ", String.valueOf(Canvas.setkey), 20, TextField.NUMERIC));
		append(waitField = new TextField("Kho\u1ea3ng th\u1eddi gian: ", String.valueOf(Canvas.wait), 10, TextField.NUMERIC));
		// Length 1 allows a single digit, 0 to 9, which fits the one-byte slot at offset 12 of the
		// record.
		append(compressField = new TextField("M\u1ee9c n\u00e9n: ", String.valueOf(Constants.compressLevel), 1, TextField.NUMERIC));
		
		addCommand(new Command("L\u01b0u",Command.OK,1));
		addCommand(new Command("Hu\u1ef7",Command.CANCEL,1));
		addCommand(new Command("Chuy\u1ec3n full m\u00e0n h\u00ecnh",Command.SCREEN,1));
		setCommandListener(this);
		this.canvas = canvas;
		MIDhack.display.setCurrent(this);
	}

	public static void loadSettings() {
		RecordStore rs;
		try {
			// With false the store is not created, so a missing store throws and the property
			// fallback below is used.
			rs = RecordStore.openRecordStore("agrj_jie", false);
			byte[] tmp = rs.getRecord(1);
			Canvas.jiekey = readInt(tmp, 0);
			Canvas.setkey = readInt(tmp, 4);
			Canvas.wait = readInt(tmp, 8);
			// The compression level is one signed byte at offset 12; the UTF-8 path runs from
			// offset 13 to the end of the record.
			Constants.compressLevel = tmp[12];
			Constants.savePath = new String(tmp, 13, tmp.length - 13, "utf-8");
			
			rs.closeRecordStore();
		} catch (Throwable e) {
			try{
				Constants.compressLevel = 1;
				Canvas.jiekey = Integer.parseInt(MIDhack.instance. getAppProperty("jiejie"));
				Canvas.setkey = Integer.parseInt(MIDhack.instance.getAppProperty("jieset"));
				Canvas.wait = Integer.parseInt(MIDhack.instance.getAppProperty("jietime"));
				String mName = MIDhack.instance.getAppProperty("MIDlet-1");
				// Builds the path as jiedir, then the MIDlet-1 text up to its first comma, then
				// "Screenshot_"; for example "/e/" and "Game,/i.png,Main" give
				// "/e/GameScreenshot_". With no comma, substring(0, -1) throws and the path is
				// left unchanged.
				Constants.savePath = MIDhack.instance.getAppProperty("jiedir")+mName.substring(0, mName.indexOf(','))+"Screenshot_";
				
			} catch (Throwable e2) {
			}
		}
		System.out.println(Canvas.jiekey + "  " + Canvas.setkey + "  " + Constants.savePath);
	}

	/**
	 * Stores v big-endian: 0x12345678 becomes the bytes 12 34 56 78 at offset..offset+3.
	 */
	private static void writeInt(int v, byte[] array, int offset) {
		array[offset++] = (byte) (v >> 24);
		array[offset++] = (byte) (v >> 16);
		array[offset++] = (byte) (v >> 8);
		array[offset] = (byte) (v);
	}

	private static int readInt(byte[] array, int offset) {
		// The & 0xFF stops sign extension; without it a stored 0xFF byte would read as -1 and wipe
		// the upper bits. Bytes 00 00 01 2C read back as 300.
		int ch1 = (array[offset++] & 0xFF);
		int ch2 = (array[offset++] & 0xFF);
		int ch3 = (array[offset++] & 0xFF);
		int ch4 = (array[offset] & 0xFF);
		return (ch1 << 24) | (ch2 << 16) | (ch3 << 8) | ch4;
	}

	public final void commandAction(Command e, Displayable form) {
		switch(e.getCommandType()){
		case Command.OK:
			RecordStore rs;
			try {
				// Each field is parsed before the store is opened, so a non-number throws, is
				// caught, and nothing is written; statics parsed before the bad field keep their
				// new values.
				Canvas.jiekey = Integer.parseInt(captureKeyField.getString());
				Canvas.setkey = Integer.parseInt(setKeyField.getString());
				Constants.savePath = pathField.getString();
				Canvas.wait = Integer.parseInt(waitField.getString());
				Constants.compressLevel = Integer.parseInt(compressField.getString());

				rs = RecordStore.openRecordStore("agrj_jie", true);
				// Record layout: capture key, set key, wait (4 bytes each), compress level, then the UTF-8 path
				byte[] utf8String = pathField.getString().getBytes("utf-8");
				// 13 bytes of header (three 4-byte ints and one level byte), then the path.
				byte[] bytes = new byte[utf8String.length + 13];
				System.arraycopy(utf8String, 0, bytes, 13, utf8String.length); 
				writeInt(Canvas.jiekey, bytes, 0);
				writeInt(Canvas.setkey, bytes, 4);
				// The cast keeps 32 bits to fit the 4-byte slot.
				writeInt((int) Canvas.wait, bytes, 8);
				bytes[12] = (byte)Constants.compressLevel ;
				// Updates record 1 if the store has records; otherwise addRecord creates it, and
				// on an empty store RMS gives the first record ID 1.
				if (rs.getNumRecords() > 0)
					rs.setRecord(1, bytes, 0, bytes.length);
				else
					rs.addRecord(bytes, 0, bytes.length);

				rs.closeRecordStore();
			} catch (Throwable e2) {
			}
			break;
		case Command.SCREEN:
			// The assignment flips the static and passes the new value to the canvas in one step.
			canvas.setFullScreenMode(fullScreen=!fullScreen);
			break;
		case Command.CANCEL:
		}
		// All three commands reach this point, so even the full-screen toggle closes the form and
		// shows the canvas again.
		pathField=null;
		captureKeyField=null;
		setKeyField=null;
		compressField = null;
		MIDhack.display.setCurrent(this.canvas);
	}
}
