package com.dalneno.convenientcalerdar.request;

/**
 * Integer codes for the UnitType field of WeatherDataItem. They run from 0 to 22 with no gaps, and
 * each comment gives the unit's symbol.
 */
public class UserResultDefine {
    public static final int UnitType_Feet = 0;              //英尺 ft
    public static final int UnitType_Inches = 1;            //英寸 in
    public static final int UnitType_Miles = 2;             //英里 mi
    public static final int UnitType_Millimeter = 3;        //毫米 mm
    public static final int UnitType_Centimeter = 4;        //厘米 cm
    public static final int UnitType_Meter = 5;             //米 m
    public static final int UnitType_Kilometer = 6;         //千米 km
    public static final int UnitType_KilometersPerHour = 7; //公里/小时 kph
    public static final int UnitType_Knots = 8;             //节 kn
    public static final int UnitType_MilesPerHour = 9;      //英里/小时 mph
    public static final int UnitType_MetersPerSecond = 10;  //米/秒 mps
    public static final int UnitType_HectoPascals = 11;     //百帕 hPa
    public static final int UnitType_InchesOfMercury = 12;  //英寸水银柱 inHg
    public static final int UnitType_KiloPascals = 13;      //千帕 kPa
    public static final int UnitType_Millibars = 14;        //毫巴 mb
    public static final int UnitType_MillimetersOfMercury = 15; //毫米水银柱 mmHg
    public static final int UnitType_PoundsPerSquareInch = 16;  //psi
    public static final int UnitType_Celsius = 17;              //摄氏度 ℃
    public static final int UnitType_Fahrenheit = 18;           //华氏度 ℉
    public static final int UnitType_Kelvin = 19;               //开尔文 K
    public static final int UnitType_Percent = 20;              //百分比 %
    public static final int UnitType_Float = 21;                //浮点数 afloat
    public static final int UnitType_Integer = 22;              //整数 aInt

    /**
     * One value with its unit. UnitType should be one of the codes above, but nothing here checks
     * the range. Unit is the text label, and Value is given in that unit.
     */
    public static class WeatherDataItem {
        public int UnitType;
        public String Unit;
        public float Value;
    }
}
