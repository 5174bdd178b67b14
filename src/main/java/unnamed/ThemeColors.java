/*
 * Holds the texts, default colors, highlight flag and option list for one styled entry, all as
 * public fields.
 */
package unnamed;

import java.util.Vector;

public class ThemeColors {
    public String name;
    public String label;
    public int titleColor = 11759106;
    public String caption;
    public int bodyColor = 6074115;
    public String hint;
    public int hintColor = 15501571;
    public boolean highlighted;
    public String tooltip;
    public Vector options;
}
