/*
 * Translates numeric weather codes into Chinese text labels through three fixed lookup maps, and
 * maps a wind speed in m/s onto a 0–12 level by thresholds. The string overload of
 * getWindDirection parses its input before using the int overload, and the getWep overloads narrow
 * to an integer key. A code absent from a map yields null.
 */
package com.ixbevo.utils.weather;

import java.util.HashMap;
import java.util.Map;

/**
 * 天气的一些常量
 */
public final class WeatherConstantUtils {
    /**
     * 根据wind获取其风向
     * @param wind 风向的代号
     * @return 风向
     */
    public static String getWindDirection(String wind){
        int windDirection;
        // Decimal text is parsed as a double and truncated toward zero, so "2.9" becomes code 2
        // (东风) and "-0.5" becomes 0; a null argument throws here, and non-numeric text throws
        // NumberFormatException.
        if(wind.contains(".")){
            windDirection = (int) Double.parseDouble(wind);
        }else {
            windDirection = Integer.parseInt(wind);
        }
        return getWindDirection(windDirection);
    }

    /**
     * 根据wind获取其风向
     * @param wind 风向的代号
     * @return 风向
     */
    public static String getWindDirection(int wind){
        return WIND_DIRECTION_MAP.get(wind);
    }

    /**
     * 根据风速(m/s)获取风力等级
     */
    public static int getWindLevel(double windSpeed){
        // Each test returns at the first upper bound the speed falls below, and the bounds are
        // exclusive: 5.4 fails < 5.4 and returns 4. Negatives give 0, while NaN fails every test
        // and reaches 12.
        if(windSpeed < 0.2){return 0;}
        if(windSpeed < 1.5){return 1;}
        if(windSpeed < 3.3){return 2;}
        if(windSpeed < 5.4){return 3;}
        if(windSpeed < 7.9){return 4;}
        if(windSpeed < 10.7){return 5;}
        if(windSpeed < 13.8){return 6;}
        if(windSpeed < 17.1){return 7;}
        if(windSpeed < 20.7){return 8;}
        if(windSpeed < 24.4){return 9;}
        if(windSpeed < 28.4){return 10;}
        if(windSpeed < 32.6){return 11;}
        return 12;
    }
    /**
     * 根据wind获取风力等级
     * @param wind 风力代号
     * @return 风力等级
     */
    public static String getWindLevel(int wind){
        // Returns a level range as text, not a number; keys run 0–13, so any other code gives
        // null.
        return WIND_LEVEL_MAP.get(wind);
    }

    public static String getWep(Float wep){
        if(wep == null){return null;}
        // intValue truncates, so 3.9f looks up code 3 (阵雨).
        return getWep(wep.intValue());
    }

    public static String getWep(Integer wep){
        if(wep == null){return null;}
        return WEP_MAP.get(wep);
    }

    /**
     * The maps are declared after the methods but are static fields, so class initialisation fills
     * them before any method can read them; each is built by an instance initialiser on an
     * anonymous HashMap subclass.
     */
    private static final Map<Integer,String> WIND_DIRECTION_MAP = new HashMap<Integer, String>() {{
        put(0,"");
        put(1, "东北风");
        put(2,"东风");
        put(3,"东南风");
        put(4,"南风");
        put(5,"西南风");
        put(6,"西风");
        put(7,"西北风");
        put(8,"北风");
        put(9, "旋转风");
    }};

    private static final Map<Integer,String> WIND_LEVEL_MAP = new HashMap<Integer, String>() {{
        put(0, "3级以下");
        put(1,"3-4级");
        put(2,"4-5级");
        put(3,"5-6级");
        put(4,"6-7级");
        put(5,"7-8级");
        put(6,"8-9级");
        put(7,"9-10级");
        put(8,"10-11级");
        put(9, "11-12级");
        put(10, "12-13级");
        put(11, "13-14级");
        put(12, "14-15级");
        put(13, "15-16级");
    }};

    private static final Map<Integer,String> WEP_MAP = new HashMap<Integer, String>() {{
        put(0, "晴天");
        put(1,"多云");
        put(2,"阴天");
        put(3,"阵雨");
        put(4,"雷阵雨");
        put(5,"雷阵雨伴冰雹");
        put(6,"雨夹雪");
        put(7,"小雨");
        put(8,"中雨");
        put(9, "大雨");
        put(10, "暴雨");
        put(11, "大到暴雨");
        put(12, "特大暴雨");
        put(13, "阵雪");
        put(14, "小雪");
        put(15, "中雪");
        put(16, "大雪");
        put(17, "暴雪");
        put(18, "雾");
        put(19, "冻雨");
        put(20, "沙尘暴");
        put(21, "小到中雨");
        put(22, "中到大雨");
        put(23, "大到暴雨");
        put(24, "暴雨到大暴雨");
        put(25, "大暴雨到特大暴雨");
        put(26, "小到中雪");
        put(27, "中到大雪");
        put(28, "大到暴雪");
        put(29, "浮尘");
        put(30, "扬沙");
        put(31, "强沙尘暴");
        put(32, "浓雾");
        put(33, "霜冻");
        put(34, "地质气象灾害1");
        put(35, "地质气象灾害2");
        put(36, "地质气象灾害3");
        put(37, "地质气象灾害4");
        put(38, "地质气象灾害5");
        put(39, "大风");
        put(40, "大风");
        put(41, "高温(37度)");
        put(42, "高温(40度)");
        put(43, "强降温");
        put(44, "森林(草场)火险1");
        put(45, "森林(草场)火险2");
        put(46, "森林(草场)火险3");
        put(47, "森林(草场)火险4");
        put(48, "森林(草场)火险5");
        put(49, "强浓雾");
        put(50, "城市积涝1");
        put(51, "城市积涝2");
        put(52, "城市积涝3");
    }};
}
