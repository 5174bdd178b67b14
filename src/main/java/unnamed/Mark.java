package unnamed;

import java.util.Vector;

/**
 * A pet or marker on the map (mapTable, roleType 3), read by PacketHandler.readPet and
 * registered with GameHud.addMark.
 */
public class Mark extends Role {
    public boolean boss;
    public boolean elite;
    public byte grade;
    public boolean idle;
    public boolean hostile;
    public byte facing;
    public byte flags;
    public byte frame;
    public int picked;
    /**
     * The role this mark points at; GameHud only picks marks that have one.
     */
    public Role target;

    public Mark() {
        this.roleType = 3;
        this.actionQueue = new Vector(1, 1);
        this.actionPending = true;
    }

    /**
     * Loads the mark's sprite from its role id and the two sprite ids of the message, as
     * NpcActor.spawn does for an NPC.
     */
    public void setPart(int roleId, short animId, short picId) {
        this.animId = animId;
        this.picId = picId;
        this.bodySprite = ImageLoader.load(3, ImageLoader.resolvePath(roleId + "", picId + ""), animId + "", picId + "", "monster", false, false);
        this.refreshFrames(true);
    }

    public int getFrameIndex(int state, int index) {
        return state * 4 + index;
    }
}
