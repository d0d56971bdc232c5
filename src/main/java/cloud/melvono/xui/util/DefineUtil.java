/*
 * Shared size and colour constants. The colours are 0xRRGGBB values with no alpha byte, so as
 * Android colour ints their alpha is 0, and they need 0xFF000000 ORed in to be opaque.
 */
package cloud.melvono.xui.util;

public class DefineUtil {
    public static final int IconXs = 24;
    public static final int IconSm = 32;
    public static final int IconSd = 40;
    public static final int IconLg = 64;
    public static final int FontXs = 10;
    public static final int FontSm = 12;
    public static final int FontSd = 14;
    public static final int FontLg = 16;
    public static final int BlueColor = 0x38ADFF;
    public static final int GrayColor = 0xB2B2B2;
    public static final int DarkGrayColor = 0x909090;
    public static final int LightGrayColor = 0xF9F9F9;
    public static final int RedColor = 0xE8595F;
    public static final int GreenColor = 0x31BB1D;
    public static final int BackColor = 0xF0F0F3;
}
