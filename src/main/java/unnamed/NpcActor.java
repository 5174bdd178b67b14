/*
 * Sets up a non-player actor. init2 places it on a tile facing direction 2 and makes it drawable,
 * then spawn loads its sprite from the role, animation and picture ids and starts its task queue.
 */
package unnamed;

import java.util.Vector;

public class NpcActor extends Role {
    public void init2(byte tileX, byte tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        pixelX = getPixelX();
        pixelY = getPixelY();
        direction = 2;
        initialized = true;
        actionQueue = new Vector(1, 1);
        actionPending = true;
    }

    public void spawn(int roleId, short animId, short picId) {
        this.roleId = roleId;
        this.animId = animId;
        this.picId = picId;
        moveDelay = 3;
        bodySprite = ImageLoader.load(
                3, 
                ImageLoader.resolvePath(roleId + "", picId + ""), 
                animId + "", 
                picId + "", 
                "npc", 
                false, 
                false);
        addTask((byte)-1, direction);
        tick(0);
    }

    public void refreshSprites() {
        bodyFrame = getFrameIndex(state, toIndex(direction));
        // In state 5 the shown frame is left unchanged.
        if (bodySprite != null && bodyFrame != -1 && state != 5) {
            bodySprite.setFrame(bodyFrame);
        }

    }

    public int getFrameIndex(int state, int index) {
        // Four frames per state, one per direction index: state 2 with index 1 gives frame 9.
        return state * 4 + index;
    }
}
