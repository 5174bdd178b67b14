package unnamed;

import game.CMidlet;

/**
 * Texts shared by the service screens, and pictures fetched from a web address.
 */
public class ResourceManager {
    public static StringTable sharedStrings = new StringTable("TempFaceDictTwo.bin");

    /** Hands the address of the picture to the phone, which fetches and shows it. */
    public static void download(String url) {
        PlatformUtil.openUrl(CMidlet.getInstance(), url);
    }
}
