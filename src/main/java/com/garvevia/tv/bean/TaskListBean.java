/*
 * One task from the task list: a type code, text, a coin reward, an extra string whose meaning
 * depends on the type, and a finished flag. TaskAdapter disables a task's tap once finished equals
 * 1.
 */
package com.garvevia.tv.bean;

/**
 * 任务。type：1 邀请好友，2 签到，3 关注公众号，4 看视频，5 打开链接，6 看广告，7 分享
 */
public class TaskListBean {

    private String id;
    private int type;
    private String title;
    private String desc;
    /** 奖励金币 */
    private int coin;
    /** type 5 为链接，type 7 为分享缩略图 */
    private String addition;
    /** 1 = 今天已完成 */
    private int finished;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getCoin() {
        return coin;
    }

    public String getAddition() {
        return addition;
    }

    public int getFinished() {
        return finished;
    }
}
