package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal cells (frames), row by row, with numbered actions: an action is a list
 * of frames played one per update. The cell size and the actions come from a .anu file, a text
 * file of whitespace-separated numbers: the first line is "frameWidth frameHeight", optionally
 * followed by "anchorX anchorY", the point of a frame that is drawn on the given position (the
 * frame's centre when left out); every further line lists the frames of one action (line 2 is
 * action 0). Without action lines, action n is the single frame n.
 */
public class Sprite {
    private Image image;
    public int frameWidth;
    public int frameHeight;
    private int anchorX;
    private int anchorY;
    private int[][] actions;
    private int action = -1;
    private int step;
    private int loopCount = -1;
    private int plays;
    private boolean finished;
    private int offsetX;
    private int offsetY;

    public Sprite() {
    }

    public Sprite(Image image, int[][] anim) {
        set(image, anim);
    }

    /**
     * Takes the image and the parsed .anu data (null means one frame, the whole image).
     */
    void set(Image image, int[][] anim) {
        this.image = image;
        if (anim != null) {
            frameWidth = anim[0][0];
            frameHeight = anim[0][1];
            anchorX = (anim[0].length > 3) ? anim[0][2] : frameWidth / 2;
            anchorY = (anim[0].length > 3) ? anim[0][3] : frameHeight / 2;
            actions = new int[anim.length - 1][];
            System.arraycopy(anim, 1, actions, 0, actions.length);
        } else {
            frameWidth = image.getWidth();
            frameHeight = image.getHeight();
            anchorX = frameWidth / 2;
            anchorY = frameHeight / 2;
            actions = new int[0][];
        }
    }

    /**
     * Image of the given path from the classpath (or from the resources the server sent), cached
     * under kind; null when there is none.
     */
    public static Image loadImage(int kind, String path) {
        Image image = (Image) ResourceCache.getInstance().get(kind, path);
        if (image == null) {
            image = ImageLoader.readImage(path);
            if (image != null) {
                ResourceCache.getInstance().put(kind, path, image);
            }
        }
        return image;
    }

    /**
     * Parsed .anu file of the given path, cached under kind: row 0 holds the cell size, row n + 1
     * the frames of action n. Null when the file is missing.
     */
    public static int[][] loadAnim(int kind, String path) {
        int[][] anim = (int[][]) ResourceCache.getInstance().get(kind, path);
        if (anim == null) {
            anim = readAnim(path);
            if (anim != null) {
                ResourceCache.getInstance().put(kind, path, anim);
            }
        }
        return anim;
    }

    private static int[][] readAnim(String path) {
        InputStream in = Sprite.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        Vector rows = new Vector();
        Vector row = new Vector();
        int number = -1;
        try {
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    number = ((number == -1) ? 0 : number * 10) + (c - '0');
                    continue;
                }
                if (number != -1) {
                    row.addElement(new Integer(number));
                    number = -1;
                }
                if ((c == '\n' || c == -1) && row.size() > 0) {
                    int[] values = new int[row.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = ((Integer) row.elementAt(i)).intValue();
                    }
                    rows.addElement(values);
                    row = new Vector();
                }
            } while (c != -1);
            in.close();
        } catch (IOException e) {
            return null;
        }
        int[][] anim = new int[rows.size()][];
        rows.copyInto(anim);
        return anim;
    }

    /**
     * Reloads this sprite from the given .anu and .png paths; true when the picture was found.
     */
    public boolean load(String animPath, String picPath, String folder, int pictureType) {
        Image picture = loadImage(pictureType, picPath);
        if (picture == null) {
            return false;
        }
        set(picture, loadAnim(pictureType, animPath));
        return true;
    }

    /** Selects action n (also called setAction) and plays it from its first frame. */
    public void setFrame(int n) {
        action = n;
        step = 0;
        plays = 0;
        finished = false;
    }

    /** The current action, -1 before any is chosen. */
    public int getFrame() {
        return action;
    }

    /** -1 loops for ever, n plays the action n times and then stops on its last frame. */
    public void setLoopCount(int count) {
        loopCount = count;
    }

    /** Mode 1 plays once; any other mode loops. */
    public void setPlayMode(int mode) {
        loopCount = (mode == 1) ? 1 : -1;
    }

    /** Advances the current action by one frame. */
    public void update() {
        if (action == -1 || finished) {
            return;
        }
        step++;
        if (step >= frames(action).length) {
            if (loopCount == -1) {
                step = 0;
            } else {
                plays++;
                if (plays >= loopCount) {
                    finished = true;
                    step = frames(action).length - 1;
                } else {
                    step = 0;
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /** The event of the running animation: the number of the action being played. */
    public int getEvent() {
        return action;
    }

    /** Position of the current frame inside the current action. */
    public int getStep() {
        return step;
    }

    public void reset() {
        step = 0;
        plays = 0;
        finished = false;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /** Width of the whole image. */
    public int getWidth() {
        return (image == null) ? 0 : image.getWidth();
    }

    /** Draws the current frame of the current action at x, y. */
    public void draw(Graphics g, int x, int y) {
        if (action != -1) {
            drawFrame(g, frames(action)[step], 0, x, y);
        }
    }

    /**
     * Draws one frame with its anchor on x, y; transform is a MIDP drawRegion transform (0 none, 1
     * turned upside down, 2 mirrored). Frame numbers past the last cell wrap around.
     */
    public void drawFrame(Graphics g, int frame, int transform, int x, int y) {
        if (image == null || frame < 0 || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        int cols = Math.max(1, image.getWidth() / frameWidth);
        int count = cols * Math.max(1, image.getHeight() / frameHeight);
        int cell = frame % count;
        int w = Math.min(frameWidth, image.getWidth());
        int h = Math.min(frameHeight, image.getHeight());
        g.drawRegion(image, (cell % cols) * frameWidth, (cell / cols) * frameHeight, w, h, transform,
                x + offsetX - anchorX, y + offsetY - anchorY, Graphics.TOP | Graphics.LEFT);
    }

    private int[] frames(int n) {
        if (n >= 0 && n < actions.length) {
            return actions[n];
        }
        return new int[] { n };
    }
}
