/*
 * One selectable time slot. detailTime is display text, and select marks the user's choice,
 * defaulting to false.
 */
package cn.cyrenia.mcd.vo.takeaway;

/**
 * 外卖提交订单：可选的送达（自取）时间点
 */
public class TakeawayHourTimeVo {
    private String detailTime;
    private boolean select;

    public String getDetailTime() {
        return detailTime;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
