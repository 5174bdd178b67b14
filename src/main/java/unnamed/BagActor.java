/*
 * Runs one bag on the map as a Role. init places it on a tile and loads its sprite, setOpened and
 * setDirty choose frames 1, 2 or 3, and updateAll advances the sprite each tick. When the sprite
 * reports event 3 and has finished, the bag drops its sprite and its roleId entry in itemTable. It
 * is drawn only while initialized is true.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BagActor extends Role {
    public boolean opened;
    public boolean dirty3;
    public boolean pending;
    public int count;
    public byte slot;
    public int ownerId;

    /**
     * Role type 4 with no hitbox; initialized starts false, so nothing draws until
     * setOpened(true). Pixel position needs tileX and tileY set first.
     */
    public void init(int roleId, byte tileX, byte tileY, byte slot) {
        this.roleId = roleId;
        roleType = 4;
        this.slot = slot;
        initialized = false;
        this.tileX = tileX;
        this.tileY = tileY;
        bodySize = 1;
        pixelX = getPixelX();
        pixelY = getPixelY();
        bodySprite = ImageLoader.load(3, roleKey("bag"), "bag", "bag", "ingame", false, false);
        hitboxW = 0;
        hitboxH = 0;
        dirty3 = true;
        actionQueue = new Vector(1, 1);
        actionPending = true;
        addTask((byte)-1, direction);
        tick(0);
    }

    public void clearSprite() {
        bodyFrame = -1;
        bodySprite = null;
        initialized = false;
    }

    public void setOpened(boolean opened) {
        // Only a change picks a frame: closing shows frame 1 and hides the bag, opening shows
        // frame 2 and makes it drawable.
        if (this.opened && !opened) {
            bodyFrame = 1;
            initialized = false;
        } else if (!this.opened && opened) {
            bodyFrame = 2;
            initialized = true;
        }

        this.opened = opened;
    }

    public void setDirty(boolean dirty) {
        this.dirty3 = dirty;
        // refreshSprites applies frame 3 at once and sets play mode 1 for it.
        bodyFrame = 3;
        refreshSprites();
    }

    public void refreshSprites() {
        bodyFrame = getFrameIndex(state, toIndex(direction));
        if (bodySprite != null && bodyFrame != -1) {
            if (bodyFrame == 3) {
                bodySprite.setPlayMode(1);
            }

            bodySprite.setFrame(bodyFrame);
        }

    }

    /**
     * Ignores both arguments and keeps the frame that setOpened or setDirty chose.
     */
    public int getFrameIndex(int state, int directionIndex) {
        return bodyFrame;
    }

    public void updateAll() {
        if (bodySprite != null && bodyFrame != -1) {
            bodySprite.update();
            if (bodySprite.getEvent() == 3 && bodySprite.isFinished()) {
                clearSprite();
                GameData.getInstance().itemTable.remove(new Integer(roleId));
                // In phase 4, removing the bag whose roleId equals totalCount also resets the
                // hero's map state.
                if (GameData.getInstance().phaseIndex == 4 && GameData.getInstance().totalCount == roleId) {
                    Hero.instance.resetMapState();
                }

            }
        }
    }

    public void draw(Graphics graphics) {
        drawWithOffset(graphics, pixelX - GameData.getInstance().mapX, pixelY - GameData.getInstance().mapY);
    }

    public void drawWithOffset(Graphics graphics, int drawX, int drawY) {
        if (initialized && bodySprite != null && bodyFrame != -1) {
            bodySprite.draw(graphics, drawX, drawY);
        }

    }
}
