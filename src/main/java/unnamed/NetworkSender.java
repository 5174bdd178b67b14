package unnamed;

import java.util.Vector;

/**
 * Avatar and combat helper. Part changes of the avatars (mode 1: the clothes part 3, mode 2: the
 * mount part 5) are queued and applied a few per frame once their mode is active, so a crowded
 * map does not load every part image in one frame; the hero's own parts are applied at once.
 * Skill casts and hits are started on the role they belong to.
 */
public class NetworkSender {
    private static NetworkSender instance;

    /** Queued part changes per mode (index 1 and 2); each entry is {Unit, Short id, Short param}. */
    private Vector[] queues = new Vector[3];
    private boolean[] active = new boolean[3];

    public static NetworkSender getInstance() {
        if (instance == null) {
            instance = new NetworkSender();
        }
        return instance;
    }

    private NetworkSender() {
        queues[1] = new Vector(1, 1);
        queues[2] = new Vector(1, 1);
    }

    public void addCombatant(Unit unit, short id, short param) {
        queue((byte) 1, unit, id, param);
    }

    public void addOpponent(Unit unit, short id, short param) {
        queue((byte) 2, unit, id, param);
    }

    private void queue(byte mode, Unit unit, short id, short param) {
        Vector list = queues[mode];
        // A newer change of the same unit replaces the one still waiting.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((Object[]) list.elementAt(i))[0] == unit) {
                list.removeElementAt(i);
            }
        }
        list.addElement(new Object[]{unit, new Short(id), new Short(param)});
    }

    public void setModeActive(byte mode, boolean value) {
        active[mode] = value;
    }

    /**
     * Applies the hero's queued change of the mode at once.
     */
    public void sendEvent(byte mode) {
        Vector list = queues[mode];
        for (int i = list.size() - 1; i >= 0; i--) {
            Object[] entry = (Object[]) list.elementAt(i);
            if (entry[0] == Hero.instance) {
                apply(mode, entry);
                list.removeElementAt(i);
            }
        }
    }

    /**
     * Called every frame for an active mode: applies the oldest queued change; the mode turns
     * inactive when its queue is empty.
     */
    public void processCombat(byte mode, int delta) {
        if (!active[mode]) {
            return;
        }
        Vector list = queues[mode];
        if (list.isEmpty()) {
            active[mode] = false;
            return;
        }
        apply(mode, (Object[]) list.elementAt(0));
        list.removeElementAt(0);
    }

    private void apply(byte mode, Object[] entry) {
        ((Unit) entry[0]).setPart(mode == 1 ? 3 : 5, ((Short) entry[1]).shortValue(), ((Short) entry[2]).shortValue());
    }

    /**
     * Part ids used when an equipment or weapon image is missing: -1 leaves the part empty.
     */
    public short[] lookupEquipStats(int equipId) {
        return new short[]{-1, -1};
    }

    public short[] lookupWeaponStats(int weaponId) {
        return new short[]{-1, -1};
    }

    public void useSkill(Hero hero, Role target, ItemRef skill) {
        hero.createSkillSprite(skill);
    }

    public Sprite startSkill(Role caster, Role target, ItemRef skill) {
        return caster.createSkillSprite(skill);
    }

    public void sendAttack(Role target, Role source, ItemRef hit) {
        if (target instanceof Mark) {
            ((Mark) target).attackWith(hit);
        } else {
            ((Unit) target).attackWith(hit);
        }
    }

    /**
     * Reports the end of a role's skill (kind 0, data {skillId, skillLevel}) to the log.
     */
    public void send(byte kind, Role role, short[] data) {
        Logger.getInstance().write(new StringBuffer().append(kind).append(":").append(data[0]).append("/").append(data[1]).toString());
    }

    public void reset() {
        queues[1].removeAllElements();
        queues[2].removeAllElements();
        active[1] = false;
        active[2] = false;
    }
}
