/*
 * One message-centre or push entry, marked Serializable. Every text field starts as an empty
 * string instead of null, and updateDate starts at 0.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/*
消息中心的具体消息,有时也称推送消息。
 */
public class NotifiPushModel implements Serializable {
    public String imei = "";                        //设备imei
    public String statusName = "";                    //状态名称
    public String devName = "";                     //设备名称
    public String type = "";                        //报警类型
    public String pusher = "";                        //推送者
    public String pushTime = "";                    //推送时间
    public String soundName = "";                   //声音名字
    public String message = "";                        //消息
    public String title = "";                        //标题
    public long updateDate;                            //更新时间.
    public String clickUrl ="";
    public String id ="";
    public String startTime ="";
    public String endTime ="";
}
