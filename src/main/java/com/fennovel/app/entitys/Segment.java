package com.fennovel.app.entitys;

import com.fennovel.map.MyLatLng;

import java.io.Serializable;

/**
 * One trip or daily summary; some values are duplicated under two names, such as rapida and
 * rapidAcceleration.
 */
public class Segment implements Serializable {

    public String imei;
    public String avgFuel;
    public String startTime;
    public String endTime;
    public long tripTime;
    public double distance;         //总距离
    public double mileage;            //总里程
    public double fuel;             //油量
    public double avgSpeed;         //平均速度
    public double avgFuelConsumption;//平均油耗
    public double totalFuelConsumption;//总油耗
    public int score;               //驾驶分数
    public int speeding;            //超速
    public int rapida;              //急加速
    public int rapidd;              //急减速
    public int stopacc;             //急刹车

    /**
     * Only startAddr and endAddr get the "" default; the coordinates start as null.
     */
    public String startLat, startLng, startAddr = "";
    public String endLat, endLng, endAddr = "";
    public String lastLat;

    public MyLatLng startLatLng;
    public MyLatLng endLatLng;

    //c1驾驶行为分析
    //atDay	日期
    //rapidAcceleration	急加速
    //startLat	开始纬度
    //avgFuel	平均油耗
    //startTime	开始时间
    //endTime	结束时间
    //endLng	结束经度
    //lastLat	轨迹点的纬度
    //speeding	超速
    //rapidDeceleration	急减速
    //endLat	结束纬度
    //runTimeSecond	行驶时间
    //startLng	开始经度
    //score	驾驶评分
    //lastLng	轨迹点的经度

    public String lastLng;
    public String atDay;
    //急加速
    public int rapidAcceleration;
    //急减速
    public int rapidDeceleration;
    //行驶时间（秒）
    public int runTimeSecond;
    /**
     * Set from the data as a string; its values are not read here.
     */
    public String endFlag;
}
