package unnamed;

import java.util.Vector;

/**
 * A tower/shop entity of the map (monsterTable, roleType 5), registered with GameHud.addTower;
 * GameData.camera is the selected one. mode, type and kind say what the towers of the different
 * messages are.
 */
public class Camera extends Role {
    public int mode;
    public int type;
    public int kind;
    public int targetId;
    public String dialog;
    public boolean enabled = true;
    public boolean owned;
    public boolean ready;
    public boolean pending;
    public short iconId;
    public short stage;

    public Camera() {
        this.roleType = 5;
        this.actionQueue = new Vector(1, 1);
        this.actionPending = true;
    }

    /**
     * The first placement also sets the tower up for drawing (Role.init); later ones only move it.
     */
    public void setTile(byte x, byte y) {
        if (!this.initialized) {
            this.init(x, y);
        } else {
            super.setTile(x, y);
        }
    }

    public void setIcon(short iconId) {
        this.iconId = iconId;
        this.bodySprite = ImageLoader.load(3, this.roleKey("tower"), iconId + "", iconId + "", "ingame", false, false);
    }

    public void setStage(short stage) {
        this.stage = stage;
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Drops the sprites when the tower leaves the map.
     */
    public void release() {
        this.destroy();
        this.bodySprite = null;
    }
}
