package altevel.k_v_a.com.altevel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The tint colours: name to hex to RGB text, in a fixed order. */
public class ColorParserTest {

    @Test
    public void namesGiveTheirHexAndRgbInAFixedOrder() {
        ColorParser parser = new ColorParser();
        String[] names = parser.listOfColors();
        assertEquals("Amber", names[0]);
        assertEquals("#FF8000", parser.hexColorValue(names[1]));
        assertEquals("RGB(255, 128, 0)", parser.getRGB(parser.hexColorValue(names[1])));
        assertEquals("RGB(41, 98, 255)", parser.getRGB(parser.hexColorValue("Blue")));
    }
}
