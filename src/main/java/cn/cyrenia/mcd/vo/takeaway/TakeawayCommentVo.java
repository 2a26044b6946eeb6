/*
 * Gson target for an order review. The score is text, and picList holds image URLs; it is null
 * when the reply has none.
 */
package cn.cyrenia.mcd.vo.takeaway;

import java.util.ArrayList;

/**
 * 外卖订单评价：评分、内容、图片 URL
 */
public class TakeawayCommentVo {
    private String score;
    private String content;
    private ArrayList<String> picList;

    public String getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }
}
