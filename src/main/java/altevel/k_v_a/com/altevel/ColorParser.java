package altevel.k_v_a.com.altevel;

import java.util.Arrays;

/**
 * The tint colours of the entry form. Saved entries keep a colour's position in listOfColors, so
 * the order is fixed: new colours go at the end.
 */
public class ColorParser {

    private static final String[] COLOR_NAMES = {"Amber", "Orange", "Red", "Yellow", "Pink", "Green", "Blue", "Black"};
    private static final String[] COLOR_HEX_VALUES = {"#FFBF00", "#FF8000", "#FF0000", "#FFFF00", "#FF69B4", "#00C853", "#2962FF", "#000000"};

    public String[] listOfColors() {
        return COLOR_NAMES.clone();
    }

    /**
     * Returns "#RRGGBB" for a name of listOfColors.
     */
    public String hexColorValue(String colorName) {
        return COLOR_HEX_VALUES[Arrays.asList(COLOR_NAMES).indexOf(colorName)];
    }

    /**
     * Turns "#RRGGBB" into text such as "RGB(255, 128, 0)".
     */
    public String getRGB(String hex) {
        int color = Integer.parseInt(hex.replace("#", ""), 16);
        return "RGB(" + ((color >> 16) & 0xFF) + ", " + ((color >> 8) & 0xFF) + ", " + (color & 0xFF) + ")";
    }
}
