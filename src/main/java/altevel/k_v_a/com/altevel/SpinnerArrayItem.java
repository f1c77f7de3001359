package altevel.k_v_a.com.altevel;

/**
 * One tint colour of the colour spinner: its name, its RGB text and its "#RRGGBB" value.
 */
public class SpinnerArrayItem {
    String colorName;
    String colorRGB;
    String colorHEX;

    public SpinnerArrayItem(String colorName, String colorRGB, String colorHEX) {
        this.colorName = colorName;
        this.colorRGB = colorRGB;
        this.colorHEX = colorHEX;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorRGB() {
        return colorRGB;
    }

    public String getColorHEX() {
        return colorHEX;
    }
}
