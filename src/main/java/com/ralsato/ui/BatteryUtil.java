package com.ralsato.ui;

import android.graphics.Color;

/**
 * Shows a battery level (percent) as a small gauge of four cells, coloured red when low, orange
 * when half used and green otherwise.
 */
public final class BatteryUtil {

    private static final int LOW_LEVEL = 20;
    private static final int MEDIUM_LEVEL = 50;
    private static final int CELLS = 4;

    private static final int COLOR_LOW = Color.rgb(0xE5, 0x39, 0x35);
    private static final int COLOR_MEDIUM = Color.rgb(0xFB, 0x8C, 0x00);
    private static final int COLOR_HIGH = Color.rgb(0x43, 0xA0, 0x47);

    private BatteryUtil() {
    }

    public static int getBatteryColor(int level) {
        if (level <= LOW_LEVEL) {
            return COLOR_LOW;
        }
        if (level <= MEDIUM_LEVEL) {
            return COLOR_MEDIUM;
        }
        return COLOR_HIGH;
    }

    /**
     * One filled cell per started quarter, e.g. 60 gives three filled cells and one empty one.
     * Levels outside 0..100 are clamped.
     */
    public static String getBatterySymbol(int level) {
        int clamped = Math.max(0, Math.min(100, level));
        int filled = (clamped * CELLS + 99) / 100;
        StringBuilder symbol = new StringBuilder(CELLS);
        for (int i = 0; i < CELLS; i++) {
            symbol.append(i < filled ? '\u25A0' : '\u25A1');
        }
        return symbol.toString();
    }
}
