/*
 * Shows a server notice as a single overlay. showTextPair stores an optional title and wraps the
 * text, paint centres a dark framed box sized to the rows, and update closes the screen and drops
 * the instance when a soft key or fire is released.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Notice from the server (PacketHandler.showNotice), shown on screen 11 over everything else:
 * an optional title and the wrapped message in a framed box. Confirm or back closes it.
 */
public class NoticeDialog implements Layer {
    private static NoticeDialog instance;
    private String title;
    private String[] lines;

    public static NoticeDialog getInstance() {
        if (instance == null) {
            instance = new NoticeDialog();
        }
        return instance;
    }

    public void showText(String text) {
        showTextPair(null, text);
    }

    public void showTextPair(String title, String text) {
        this.title = title;
        // The wrap width leaves room inside the box, which is 16 pixels narrower than the screen,
        // and its 4-pixel text inset.
        this.lines = TextUtil.wrapLines(text, GameConfig.screenWidth - 24);
    }

    public void update(int elapsed) {
        // left soft, fire or right soft
        if (GameCanvas.getInstance().isReleased(65536) || GameCanvas.getInstance().isReleased(262144)
                || GameCanvas.getInstance().isReleased(131072)) {
            ScreenManager.getInstance().close(11);
            // Clearing the instance makes the next getInstance build a dialog with no text.
            close();
        }
    }

    public void paint(Graphics g) {
        if (lines == null) {
            return;
        }
        int rows = lines.length + (title != null ? 1 : 0);
        // Each row takes fontHeight + 2, plus 12 pixels of padding. For example, three lines, a
        // title and a 12-pixel font give 4 * 14 + 12 = 68.
        int height = rows * (GameConfig.fontHeight + 2) + 12;
        int x = 8;
        int y = (GameConfig.screenHeight - height) / 2;
        int width = GameConfig.screenWidth - 16;
        g.setColor(0x202020);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFC56B);
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(GameConfig.defaultFont);
        int textY = y + 6;
        if (title != null) {
            // The title keeps the frame colour, because white is set only afterwards for the body.
            g.drawString(title, GameConfig.screenWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
            textY += GameConfig.fontHeight + 2;
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 4, textY, Graphics.TOP | Graphics.LEFT);
            textY += GameConfig.fontHeight + 2;
        }
    }

    public void close() {
        instance = null;
    }
}
