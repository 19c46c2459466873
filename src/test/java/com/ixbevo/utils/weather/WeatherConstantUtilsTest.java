/*
 * Checks WeatherConstantUtils code lookups for direction, level text and weather, each giving null
 * for an unknown code, plus the speed-to-level thresholds.
 */
package com.ixbevo.utils.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class WeatherConstantUtilsTest {

    @Test
    void windDirectionFromCode() {
        assertEquals("东南风", WeatherConstantUtils.getWindDirection("3.7"));
        assertEquals("北风", WeatherConstantUtils.getWindDirection(8));
        assertNull(WeatherConstantUtils.getWindDirection("10"));
    }

    @Test
    void windLevelFromSpeedOnEachBound() {
        // Each bound is the lowest speed of the next level: 1.49 gives 1 and 1.5 gives 2, so 0.19
        // maps to 0 and 32.6 to 12.
        double[] bounds = {0.2, 1.5, 3.3, 5.4, 7.9, 10.7, 13.8, 17.1, 20.7, 24.4, 28.4, 32.6};
        for (int level = 0; level < bounds.length; level++) {
            assertEquals(level, WeatherConstantUtils.getWindLevel(bounds[level] - 0.01));
            assertEquals(level + 1, WeatherConstantUtils.getWindLevel(bounds[level]));
        }
    }

    @Test
    void windLevelAndWeatherFromCode() {
        assertEquals("3-4级", WeatherConstantUtils.getWindLevel(1));
        assertNull(WeatherConstantUtils.getWindLevel(14));
        // The cast fixes which getWep overload receives null.
        assertEquals("阵雨", WeatherConstantUtils.getWep(3.9f));
        assertNull(WeatherConstantUtils.getWep((Float) null));
    }
}
