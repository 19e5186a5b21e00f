/*
 * Picks four text sizes, small through extra large, from an exact screen width. Each is stored
 * through GlobalSettings.saveFontSize under the keys SfontSize, MfontSize, BfontSize and
 * BBfontSize. setFontSize writes all four, and each per-size method can also be called alone.
 * Widths are matched exactly against a fixed list of ten values, so a width between two listed
 * values, such as 721, falls to the default branch rather than the nearest entry.
 */
package com.cynerel.ireader.util;

import android.content.Context;

import com.cynerel.ireader.global.GlobalSettings;

public class FontUtils {
    /**
     * Example: width 720 stores 28, 32, 44 and 54. An unlisted width such as 1200 stores the
     * defaults 40, 44, 48 and 58.
     */
    public static void setFontSize(Context context,int width) {
        setSmallFontSize(context, width);
        setNormalFontSize(context, width);
        setBigFontSize(context, width);
        setBigBigFontSize(context, width);
    }
    /**
     * Sizes grow with width, from 30 at 320 to 104 at 1536. The pairs 540 and 544, and 720 and
     * 768, share a value.
     */
    public static void setBigBigFontSize(Context context,int width) {
        switch (width) {
            case 320:
                GlobalSettings.saveFontSize(context, "BBfontSize", 30);
                break;
            case 480:
                GlobalSettings.saveFontSize(context, "BBfontSize", 40);
                break;
            case 540:
                GlobalSettings.saveFontSize(context, "BBfontSize", 44);
                break;
            case 544:
                GlobalSettings.saveFontSize(context, "BBfontSize", 44);
                break;
            case 720:
                GlobalSettings.saveFontSize(context, "BBfontSize", 54);
                break;
            case 768:
                GlobalSettings.saveFontSize(context, "BBfontSize", 54);
                break;
            case 800:
                GlobalSettings.saveFontSize(context, "BBfontSize", 58);
                break;
            case 1080:
                GlobalSettings.saveFontSize(context, "BBfontSize", 76);
                break;
            case 1440:
                GlobalSettings.saveFontSize(context, "BBfontSize", 98);
                break;
            case 1536:
                GlobalSettings.saveFontSize(context, "BBfontSize", 104);
                break;
            // Unlisted widths get 58, the same as the 800 entry.
            default:
                GlobalSettings.saveFontSize(context, "BBfontSize", 58);
                break;
        }
    }
    /**
     * Every entry, the default included, is exactly 10 below the extra-large size: 66 against 76
     * at 1080.
     */
    public static void setBigFontSize(Context context,int width) {
        switch (width) {
            case 320:
                GlobalSettings.saveFontSize(context, "BfontSize", 20);
                break;
            case 480:
                GlobalSettings.saveFontSize(context, "BfontSize", 30);
                break;
            case 540:
                GlobalSettings.saveFontSize(context, "BfontSize", 34);
                break;
            case 544:
                GlobalSettings.saveFontSize(context, "BfontSize", 34);
                break;
            case 720:
                GlobalSettings.saveFontSize(context, "BfontSize", 44);
                break;
            case 768:
                GlobalSettings.saveFontSize(context, "BfontSize", 44);
                break;
            case 800:
                GlobalSettings.saveFontSize(context, "BfontSize", 48);
                break;
            case 1080:
                GlobalSettings.saveFontSize(context, "BfontSize", 66);
                break;
            case 1440:
                GlobalSettings.saveFontSize(context, "BfontSize", 88);
                break;
            case 1536:
                GlobalSettings.saveFontSize(context, "BfontSize", 94);
                break;
            // Unlisted widths get 48, the same as the 800 entry.
            default:
                GlobalSettings.saveFontSize(context, "BfontSize", 48);
                break;
        }
    }
    /**
     * Unlike the other sizes, 540 and 544 differ here (22 and 24), while 480 and 540 share 22.
     */
    public static void setNormalFontSize(Context context,int width) {
        switch (width) {
            case 320:
                GlobalSettings.saveFontSize(context, "MfontSize", 14);
                break;
            case 480:
                GlobalSettings.saveFontSize(context, "MfontSize", 22);
                break;
            case 540:
                GlobalSettings.saveFontSize(context, "MfontSize", 22);
                break;
            case 544:
                GlobalSettings.saveFontSize(context, "MfontSize", 24);
                break;
            case 720:
                GlobalSettings.saveFontSize(context, "MfontSize", 32);
                break;
            case 768:
                GlobalSettings.saveFontSize(context, "MfontSize", 32);
                break;
            case 800:
                GlobalSettings.saveFontSize(context, "MfontSize", 36);
                break;
            case 1080:
                GlobalSettings.saveFontSize(context, "MfontSize", 48);
                break;
            case 1440:
                GlobalSettings.saveFontSize(context, "MfontSize", 64);
                break;
            case 1536:
                GlobalSettings.saveFontSize(context, "MfontSize", 68);
                break;
            // The default of 44 is above the 800 entry of 36, so an unlisted width gets a larger
            // medium font than width 800 does.
            default:
                GlobalSettings.saveFontSize(context, "MfontSize", 44);
                break;
        }
    }
    /**
     * Smallest size, ranging from 12 at 320 up to 60 at 1536.
     */
    public static void setSmallFontSize(Context context,int width) {
        switch (width) {
            case 320:
                GlobalSettings.saveFontSize(context, "SfontSize", 12);
                break;
            case 480:
                GlobalSettings.saveFontSize(context, "SfontSize", 18);
                break;
            case 540:
                GlobalSettings.saveFontSize(context, "SfontSize", 21);
                break;
            case 544:
                GlobalSettings.saveFontSize(context, "SfontSize", 21);
                break;
            case 720:
                GlobalSettings.saveFontSize(context, "SfontSize", 28);
                break;
            case 768:
                GlobalSettings.saveFontSize(context, "SfontSize", 28);
                break;
            case 800:
                GlobalSettings.saveFontSize(context, "SfontSize", 32);
                break;
            case 1080:
                GlobalSettings.saveFontSize(context, "SfontSize", 42);
                break;
            case 1440:
                GlobalSettings.saveFontSize(context, "SfontSize", 56);
                break;
            case 1536:
                GlobalSettings.saveFontSize(context, "SfontSize", 60);
                break;
            // The default of 40 likewise exceeds the 800 entry of 32.
            default:
                GlobalSettings.saveFontSize(context, "SfontSize", 40);
                break;
        }
    }

}
