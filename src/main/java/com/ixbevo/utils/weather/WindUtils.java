/*
 * Converts between wind components u and v and a wind speed and direction in degrees, and names a
 * direction in eight or sixteen compass sectors. For a non-negative speed, uDirect and vDirect
 * invert windSpeed and windDirect, so a pair split into components and recombined comes back the
 * same up to float rounding, with 0° returning as 360°.
 */
package com.ixbevo.utils.weather;

/**
 * 风的工具类
 */
public class WindUtils {
    public static float windSpeed(float uCompent, float vCompent) {
        // Magnitude of the vector: u = 3, v = 4 gives 5.
        return (float) Math.sqrt(uCompent * uCompent + vCompent * vCompent);
    }

    public static float windDirect(float uCompent, float vCompent) {
        // atan2 lies in (-180°, 180°], so adding 180 yields (0°, 360°]. Tracing: u = 0, v = -1
        // gives 180 + 180 = 360, which the eight-sector method names 北风; u = -1, v = 0 gives 90
        // (东风). Both components zero give atan2 = 0, so 180, not a calm value.
        return (float) (180 + Math.atan2(uCompent, vCompent) * 180 / Math.PI);
    }

    /**
     * 得到风向，0度标准是北风（360度）-东北-东风（90）-东南-南风（180）-西南-西风（270）-西北
     *
     * @param windDirect 风向，角度
     * @return 风向字符串
     */
    public static String windDirect(double windDirect) {
        // Sectors are 45° wide and centred on each point. An angle below 0, above 360, or NaN
        // matches none and returns 无风.
        if ((windDirect >= 0 && windDirect < 22.5) || (windDirect >= 337.5 && windDirect <= 360)) {
            return "北风";
        } else if (windDirect >= 22.5 && windDirect < 67.5) {
            return "东北风";
        } else if (windDirect >= 67.5 && windDirect < 112.5) {
            return "东风";
        } else if (windDirect >= 112.5 && windDirect < 157.5) {
            return "东南风";
        } else if (windDirect >= 157.5 && windDirect < 202.5) {
            return "南风";
        } else if (windDirect >= 202.5 && windDirect < 247.5) {
            return "西南风";
        } else if (windDirect >= 247.5 && windDirect < 292.5) {
            return "西风";
        } else if (windDirect >= 292.5 && windDirect < 337.5) {
            return "西北风";
        }
        return "无风";
    }

    public static String windDirect16(double windDirect) {
        // Same scheme as the eight-sector method with 22.5° sectors centred on sixteen points,
        // e.g. 100° falls in [78.75, 101.25) and gives 东风; inputs outside 0–360 or NaN give 无风.
        if ((windDirect >= 0 && windDirect < 11.25) || (windDirect >= 348.75 && windDirect <= 360)) {
            return "北风";
        } else if (windDirect >= 11.25 && windDirect < 33.75) {
            return "北东北风";
        } else if (windDirect >= 33.75 && windDirect < 56.25) {
            return "东北风";
        } else if (windDirect >= 56.25 && windDirect < 78.75) {
            return "东东北风";
        } else if (windDirect >= 78.75 && windDirect < 101.25) {
            return "东风";
        } else if (windDirect >= 101.25 && windDirect < 123.75) {
            return "东东南风";
        } else if (windDirect >= 123.75 && windDirect < 146.25) {
            return "东南风";
        } else if (windDirect >= 146.25 && windDirect < 168.75) {
            return "南东南风";
        } else if (windDirect >= 168.75 && windDirect < 191.25) {
            return "南风";
        } else if (windDirect >= 191.25 && windDirect < 213.75) {
            return "南西南风";
        } else if (windDirect >= 213.75 && windDirect < 236.25) {
            return "西南风";
        } else if (windDirect >= 236.25 && windDirect < 258.75) {
            return "西西南风";
        } else if (windDirect >= 258.75 && windDirect < 281.25) {
            return "西风";
        } else if (windDirect >= 281.25 && windDirect < 303.75) {
            return "西西北风";
        } else if (windDirect >= 303.75 && windDirect < 326.25) {
            return "西北风";
        } else if (windDirect >= 326.25 && windDirect < 348.75) {
            return "北西北风";
        }
        return "无风";
    }

    /**
     * 计算u风向分量
     * @param windSpeed 风速
     * @param windDirect 风向
     * @return u风向分量
     */
    public static double uDirect(double windSpeed,double windDirect) {
        // Rotates the direction by 180° before taking the sine, e.g. speed 10 at 90° gives
        // 10·sin(-π/2) = -10, and windDirect(-10, 0) returns 90 again.
        return  windSpeed * Math.sin(((windDirect - 180.0) / 180.0) * Math.PI);
    }

    /**
     * 计算v风向分量
     * @param windSpeed 风速
     * @param windDirect 风向
     * @return v风向分量
     */
    public static double vDirect(double windSpeed,double windDirect) {
        // With the same rotation, 90° gives 10·cos(-π/2) ≈ 0, and a 0° or 360° direction gives
        // -speed, matching the 北风 case traced for windDirect above.
        return  windSpeed * Math.cos(((windDirect - 180.0) / 180.0) * Math.PI);
    }
}
