package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A self-drawing screen effect: a few particles drifting over the whole screen, their colour
 * and direction chosen by the kind. It is also a Sprite, so ImageLoader.loadAnimation can hand
 * out a framed image under this type.
 */
public class Animation extends Sprite {
    private static final int[] COLORS = { 0xffffff, 0xc8e6ff, 0xffe080, 0xffc0e0, 0xa0ffa0, 0xe0e0e0, 0xfff4c0 };
    private static Random random = new Random();
    private byte kind;
    private boolean running;
    private int[] xs;
    private int[] ys;
    private int elapsed;

    public Animation() {
    }

    /** Starts effect kind with variant (the number of particles grows with the variant). */
    public void init(byte kind, byte variant) {
        this.kind = kind;
        int count = 12 + 8 * Math.abs(variant);
        xs = new int[count];
        ys = new int[count];
        for (int i = 0; i < count; i++) {
            xs[i] = Math.abs(random.nextInt()) % Math.max(1, GameConfig.screenWidth);
            ys[i] = Math.abs(random.nextInt()) % Math.max(1, GameConfig.screenHeight);
        }
        elapsed = 0;
        running = true;
    }

    public void play(byte type, byte param) {
        init(type, param);
    }

    public void start(byte clip, byte loop) {
        init(clip, loop);
    }

    public void stop() {
        running = false;
    }

    /** Moves the particles by the time passed, one pixel every 40 ms. */
    public void update(int deltaMs) {
        if (!running || xs == null) {
            return;
        }
        elapsed += deltaMs;
        int steps = elapsed / 40;
        elapsed %= 40;
        for (int i = 0; i < xs.length; i++) {
            ys[i] += steps * (1 + (i & 1));
            xs[i] += steps * ((kind & 1) == 0 ? 0 : 1);
            if (ys[i] >= GameConfig.screenHeight) {
                ys[i] = 0;
            }
            if (xs[i] >= GameConfig.screenWidth) {
                xs[i] = 0;
            }
        }
    }

    public void draw(Graphics g) {
        if (!running || xs == null) {
            return;
        }
        g.setColor(COLORS[Math.abs(kind) % COLORS.length]);
        for (int i = 0; i < xs.length; i++) {
            g.fillRect(xs[i], ys[i], 2, 2);
        }
    }

    /** Lets go of the image. */
    public void release() {
        set(null, new int[][] { { 0, 0 } });
        setFrame(-1);
    }
}
