package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A number or a short text that floats over a role: hit values (kind = the role type), buff
 * values (kind 11), debuff values (kind 21) and speech bubbles (kind 5, GameHud.showBubble).
 * Each draw is one frame: the text rises a little and, over its last frames, fades toward black;
 * after LIFE frames (BUBBLE_LIFE for a bubble) isAlive turns false and the owner drops it.
 * xOffset is half the text width, so callers centre the text by drawing at x - xOffset.
 */
public class FloatingText {
    private static final int LIFE = 15;
    private static final int BUBBLE_LIFE = 40;
    public int xOffset;
    private byte kind;
    private byte direction;
    private String text;
    private int color;
    private int offsetX;
    private int offsetY;
    private int age;
    private int life;

    public FloatingText(byte kind, byte direction, byte hitType, int value, int offsetX, int offsetY) {
        this.kind = kind;
        this.direction = direction;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.life = LIFE;
        if (kind == 11) {
            this.text = "+" + value;
            this.color = 0x00FF00;
        } else if (kind == 21) {
            this.text = "-" + value;
            this.color = 0xFF4040;
        } else {
            this.text = "" + value;
            // Hit type 2 is shown as the strong hit.
            this.color = hitType == 2 ? 0xFFD800 : 0xFFFFFF;
        }

        this.xOffset = Font.getDefaultFont().stringWidth(this.text) / 2;
    }

    public FloatingText(byte kind, byte direction, String text, int offsetX, int offsetY) {
        this.kind = kind;
        this.direction = direction;
        this.text = text == null ? "" : text;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.color = 0xFFFFFF;
        this.life = BUBBLE_LIFE;
        this.xOffset = Font.getDefaultFont().stringWidth(this.text) / 2;
    }

    public boolean isAlive() {
        return this.age < this.life;
    }

    /**
     * Draws one frame at (x, y) plus the start offset; anchor 0 means TOP|LEFT. Hit texts drift
     * sideways with the role's direction (3 left, 4 right).
     */
    public void draw(Graphics g, int x, int y, int anchor) {
        if (!this.isAlive()) {
            return;
        }

        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }

        int drawX = x + this.offsetX;
        int drawY = y + this.offsetY;
        int shade = this.color;
        if (this.kind == 5) {
            Font font = Font.getDefaultFont();
            int w = font.stringWidth(this.text) + 4;
            int h = font.getHeight() + 2;
            int boxX = (anchor & Graphics.RIGHT) != 0 ? drawX - w : drawX;
            g.setColor(0x000000);
            g.fillRect(boxX, drawY, w, h);
            g.setColor(0xFFFFFF);
            g.drawRect(boxX, drawY, w, h);
            drawX += (anchor & Graphics.RIGHT) != 0 ? -2 : 2;
            drawY += 1;
        } else {
            drawY -= this.age * 2;
            if (this.direction == 3) {
                drawX -= this.age;
            } else if (this.direction == 4) {
                drawX += this.age;
            }

            int left = this.life - this.age;
            if (left < 5) {
                shade = fade(this.color, left, 5);
            }
        }

        g.setColor(shade);
        g.drawString(this.text, drawX, drawY, anchor);
        this.age++;
    }

    private static int fade(int color, int part, int whole) {
        int r = (color >> 16 & 0xFF) * part / whole;
        int gr = (color >> 8 & 0xFF) * part / whole;
        int b = (color & 0xFF) * part / whole;
        return r << 16 | gr << 8 | b;
    }
}
