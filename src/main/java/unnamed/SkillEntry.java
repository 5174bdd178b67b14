package unnamed;

/**
 * Skill list entry, known by its id.
 */
public class SkillEntry {
    public int id;
}
