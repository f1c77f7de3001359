/*
 * Holds one scheduled brightness entry: its start and end time strings, a brightness percent, a
 * tint color with its alpha percent, a position, and two on/off flags that can be changed after
 * construction. getTintColorValue passes the stored color and alphaPercent to setColorAlpha to get
 * an alpha-prefixed hex string.
 */
package altevel.k_v_a.com.altevel;

public class ArrayItem {
    int percent;
    int colorPosition;
    int alphaPercent;
    String startTime;
    String endTime;
    String tintColor;
    boolean tintStatus;
    boolean timeStatus;

    public ArrayItem(String startTimeMS, String endTimeMS, String tintColor, boolean tintStatus, boolean timeStatus, int percent, int alphaPercent, int colorPosition) {
        this.startTime = startTimeMS;
        this.endTime = endTimeMS;
        this.tintColor = tintColor;
        this.tintStatus = tintStatus;
        this.timeStatus = timeStatus;
        this.percent = percent;
        this.alphaPercent = alphaPercent;
        this.colorPosition = colorPosition;
    }

    public int getPercent() {
        return percent;
    }

    public int getAlphaPercent() {
        return alphaPercent;
    }

    public String getStartTime() {
        return startTime;

    }

    public String getEndTime() {
        return endTime;

    }

    public String getTintColor() {
        return tintColor;

    }

    public boolean isTintStatus() {
        return tintStatus;
    }

    public boolean isTimeStatus() {
        return timeStatus;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    /**
     * Joins the two stored strings as they are, so start "08:00" and end "09:30" give "08:00 -
     * 09:30".
     */
    public String getFormatedTime() {
        return (startTime + " - " + endTime);
    }

    public void setTintStatus(boolean value) {
        this.tintStatus = value;
    }

    public void setTimeStatus(boolean value) {
        this.timeStatus = value;
    }

    public String getTintColorValue() {
        return setColorAlpha(alphaPercent, getTintColor());
    }

    /**
     * Scales a 0–100 percent to a 0–255 alpha, truncating the fraction, and puts it in hex before
     * the color digits after a '#'. For example, 50 gives 127.5, then 127, then "7f", so "#112233"
     * becomes "#7f112233". A value of 5 gives 12, or "c", which is padded to "#0c". A percent
     * above 100 yields three hex digits.
     */
    public static String setColorAlpha(int percent, String color) {
        double a = percent;
        color = color.replace("#", "");
        StringBuilder sb = new StringBuilder(color);
        int e = (int) ((a / 100) * 255);
        if (Integer.toHexString(e).length() == 1) {
            sb.insert(0, "#0" + Integer.toHexString(e));
        } else {
            sb.insert(0, "#" + Integer.toHexString(e));

        }
        return sb.toString();
    }

}
