package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Emote picker of the chat forms (40 and 41), shown on screen 11 over the map while the form is
 * kept: the inline icons a chat line draws ("#C10" to "#C26", MessageLayout.layoutCodes, frames
 * 0 to 16 of the icon sheet). The arrows move the cursor; FIRE, the left soft key or a tap puts
 * the chosen code into the draft at the caret and brings the form back (setText), the right soft
 * key brings it back unchanged (Info).
 */
public class SyncWorker implements Layer {
    private static final int COUNT = 17, COLUMNS = 6, CELL = 20;
    private static SyncWorker instance;
    private int selected;

    public static SyncWorker getInstance() {
        if (instance == null) {
            instance = new SyncWorker();
        }
        return instance;
    }

    public void open() {
        ScreenManager.getInstance().open(11);
        GameCanvas.getInstance().menuLayer = this;
    }

    private int left() {
        return (GameConfig.screenWidth - COLUMNS * CELL) / 2;
    }

    private int top() {
        return (GameConfig.screenHeight - (COUNT + COLUMNS - 1) / COLUMNS * CELL) / 2;
    }

    public void update(int elapsed) {
        GameCanvas canvas = GameCanvas.getInstance();
        if (canvas.isReleased(16384)) {
            selected = (selected + COUNT - 1) % COUNT;
        } else if (canvas.isReleased(32768)) {
            selected = (selected + 1) % COUNT;
        } else if (canvas.isReleased(4096)) {
            selected = selected >= COLUMNS ? selected - COLUMNS : selected;
        } else if (canvas.isReleased(8192)) {
            selected = selected + COLUMNS < COUNT ? selected + COLUMNS : selected;
        } else if (canvas.isReleased(131072) || canvas.consumeRightTap()) {
            ScreenManager.getInstance().close(11);
            ActiveSession.getInstance().Info();
            return;
        }
        boolean chosen = canvas.isReleased(65536) || canvas.isReleased(262144) || canvas.consumeLeftTap();
        for (int i = 0; i < COUNT && !chosen; i++) {
            if (canvas.consumeTap(left() + i % COLUMNS * CELL, top() + i / COLUMNS * CELL, CELL - 1, CELL - 1)) {
                selected = i;
                chosen = true;
            }
        }
        if (chosen) {
            ActiveSession form = ActiveSession.getInstance();
            String draft = form.draftText == null ? "" : form.draftText;
            int caret = Math.min(form.caretPosition, draft.length());
            ScreenManager.getInstance().close(11);
            form.setText(draft.substring(0, caret) + "#C" + (10 + selected) + draft.substring(caret));
        }
    }

    public void paint(Graphics g) {
        int rows = (COUNT + COLUMNS - 1) / COLUMNS;
        g.setColor(0x202020);
        g.fillRect(left() - 4, top() - 4, COLUMNS * CELL + 8, rows * CELL + 8);
        for (int i = 0; i < COUNT; i++) {
            int x = left() + i % COLUMNS * CELL;
            int y = top() + i / COLUMNS * CELL;
            g.setColor(i == selected ? 0xFFC56B : 0x606060);
            g.drawRect(x, y, CELL - 2, CELL - 2);
            GameData.getInstance().iconSheet.drawFrame(g, i, 0, x + CELL / 2 - 1, y + CELL / 2 - 1);
        }
        GameCanvas.getInstance().drawSoftKeys(g, (byte) 0, (byte) 1, (byte) 2, true);
    }

    public void close() {
    }
}
