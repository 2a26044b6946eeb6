/*
 * One tableware option in a selectable list. number is display text and select marks the chosen
 * option. Both are mutable, and select defaults to false.
 */
package cn.cyrenia.mcd.vo.takeaway;

/**
 * 外卖提交订单：餐具份数
 */
public class TablewareVo {
    private String number;
    private boolean select;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
