package unnamed;

import java.util.Vector;

/**
 * A sign on the map (shopTable), read from a list of pixel positions and three style bytes and
 * registered with GameHud.addSign.
 */
public class Sign extends Role {
    public byte styleFirst;
    public byte styleSecond;
    public byte styleThird;
    public byte locationFlag;

    public Sign() {
        this.actionQueue = new Vector(1, 1);
        this.actionPending = true;
    }

    /**
     * The first style byte is the frame of the sign sprite.
     */
    public void setStyle(byte styleFirst, byte styleSecond, byte styleThird) {
        this.styleFirst = styleFirst;
        this.styleSecond = styleSecond;
        this.styleThird = styleThird;
        this.bodySprite = ImageLoader.load(3, this.roleKey("sign"), "sign", "sign", "ingame", false, false);
    }

    /**
     * x and y are pixels; the tile is the one under them (16 pixels a tile).
     */
    public void setLocation(int id, short x, short y, byte flag) {
        this.roleId = id;
        this.locationFlag = flag;
        this.init((byte)(x / 16), (byte)(y / 16));
        this.pixelX = x;
        this.pixelY = y;
        this.refreshFrames(true);
    }

    public int getFrameIndex(int state, int index) {
        return this.styleFirst;
    }
}
