package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing is not rebuilt). It answers as a user who
 * cancelled, resultStatus 6001, unless a test's own call has set it to answer paid (9000).
 */
public class PayTask {

    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether pay() answers paid from now on. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
