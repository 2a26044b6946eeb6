package com.alipay.sdk.app;

import android.app.Activity;

import java.util.function.Consumer;

/**
 * Stand-in for the Alipay SDK's PayTask (billing is not rebuilt). It answers as a user who
 * cancelled, resultStatus 6001, unless a test's own call has set it to answer paid (9000).
 */
public class PayTask {

    private static volatile boolean answerPaid;
    private static volatile Consumer<String> onPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether pay() answers paid from now on. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** For tests only: told the order info of each payment answered paid, before pay() answers. */
    public static void setOnPaid(Consumer<String> listener) {
        onPaid = listener;
    }

    /**
     * Unlike the Alipay SDK, shows no pay page and ignores isShowPayLoading.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (answerPaid) {
            Consumer<String> listener = onPaid;
            if (listener != null) {
                listener.accept(orderInfo);
            }
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
