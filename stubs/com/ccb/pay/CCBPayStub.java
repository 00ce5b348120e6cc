/*
 * Here payment is never read, and the listener answers before pay returns.
 */
package com.ccb.pay;

import android.app.Activity;

/**
 * Stand-in for the CCB (China Construction Bank) pay SDK, a billing service that no public
 * registry serves. It takes the payment order and answers the bank's result code: "Y" paid,
 * "N" unpaid, "U" unknown, "B" cancelled. Here nothing is paid: every payment is answered "N",
 * unless a test's own call to setAnswer chose the answer of the next payment.
 */
public class CCBPayStub {

    private static String sAnswer = "N";

    public interface CCBPayListener {
        void onResult(String result);
    }

    /** For tests: the answer of the next payment only. */
    public static void setAnswer(String answer) {
        sAnswer = answer;
    }

    public static void pay(Activity activity, String payment, CCBPayListener listener) {
        String answer = sAnswer;
        sAnswer = "N";
        listener.onResult(answer);
    }
}
