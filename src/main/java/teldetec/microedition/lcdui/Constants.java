package teldetec.microedition.lcdui;

/**
 * Settings of the capture key: the file-name prefix of the screenshots (a file: URL) and the
 * deflate level of the PNG files. KeyConfigForm loads and stores them.
 */
final class Constants {
	static String savePath = "file:///c/Screenshot_";

	static int compressLevel = 1;
}
