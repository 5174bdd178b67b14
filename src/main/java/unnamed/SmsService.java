package unnamed;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Sends short messages through the MIDlet's platformRequest with an "sms:" URL, as PlatformUtil
 * opens web pages; the phone's own messaging screen does the sending.
 */
public class SmsService {
    private static SmsService instance;

    public static SmsService getInstance() {
        if (instance == null) {
            instance = new SmsService();
        }
        return instance;
    }

    /**
     * Requests count messages with the given text to the given number.
     */
    public void send(int count, String number, String text) {
        for (int i = 0; i < count; i++) {
            PlatformUtil.openUrl(MIDhack.instance, "sms:" + number + "?body=" + text);
        }
    }
}
