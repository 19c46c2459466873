/*
 * Checks that WindUtils turns u and v components into speed and angle, that uDirect and vDirect
 * invert them, and how angles map to 8 or 16 names.
 */
package com.ixbevo.utils.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WindUtilsTest {

    private static final String[] POINTS_8 = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] POINTS_16 = {"北风", "北东北风", "东北风", "东东北风", "东风", "东东南风", "东南风", "南东南风",
            "南风", "南西南风", "西南风", "西西南风", "西风", "西西北风", "西北风", "北西北风"};

    @Test
    void speedAndDirectionFromComponents() {
        assertEquals(5f, WindUtils.windSpeed(3f, 4f), 1e-6);
        // (0, 10) gives 180 and (-10, 0) gives 90, fixing the convention the round trip below must
        // match.
        assertEquals(180f, WindUtils.windDirect(0f, 10f), 1e-4);
        assertEquals(90f, WindUtils.windDirect(-10f, 0f), 1e-4);
        for (double angle : new double[]{45, 200, 315}) {
            float u = (float) WindUtils.uDirect(10, angle);
            float v = (float) WindUtils.vDirect(10, angle);
            assertEquals(10f, WindUtils.windSpeed(u, v), 1e-4);
            assertEquals(angle, WindUtils.windDirect(u, v), 1e-3);
        }
    }

    @Test
    void directionNamesChangeOnSectorEdges() {
        for (int i = 0; i < 8; i++) {
            // Edges sit half a sector before each point: i = 1 gives 382.5 % 360 = 22.5, where the
            // name turns from index 0 to 1, while 22.49 keeps index 0.
            double edge = (i * 45 + 337.5) % 360;
            assertEquals(POINTS_8[i], WindUtils.windDirect(edge));
            assertEquals(POINTS_8[(i + 7) % 8], WindUtils.windDirect(edge - 0.01));
        }
        for (int i = 0; i < 16; i++) {
            double edge = (i * 22.5 + 348.75) % 360;
            assertEquals(POINTS_16[i], WindUtils.windDirect16(edge));
            assertEquals(POINTS_16[(i + 15) % 16], WindUtils.windDirect16(edge - 0.01));
        }
        // The angle computed for (0, -10) must fall in the first sector of both sets.
        float north = WindUtils.windDirect(0f, -10f);
        assertEquals("北风", WindUtils.windDirect(north));
        assertEquals("北风", WindUtils.windDirect16(north));
        // Angles just outside 0 to 360 give the out-of-range name rather than wrapping.
        for (double outOfRange : new double[]{-0.01, 360.01}) {
            assertEquals("无风", WindUtils.windDirect(outOfRange));
            assertEquals("无风", WindUtils.windDirect16(outOfRange));
        }
    }
}
