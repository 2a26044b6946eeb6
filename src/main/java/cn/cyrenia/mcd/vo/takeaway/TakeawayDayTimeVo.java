/*
 * One selectable delivery day with its time slots. hourTime starts empty, so a day without slots
 * in the reply gives an empty list. select is local state that defaults to false unless the JSON
 * sets it.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.ArrayList;

/**
 * 外卖提交订单：可选的一天，如 12-12(周六)，及当天的时间点
 */
public class TakeawayDayTimeVo {
    private String dayTime;
    private ArrayList<TakeawayHourTimeVo> hourTime = new ArrayList<TakeawayHourTimeVo>();
    private boolean select;

    public String getDayTime() {
        return dayTime;
    }

    public ArrayList<TakeawayHourTimeVo> getHourTime() {
        return hourTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
