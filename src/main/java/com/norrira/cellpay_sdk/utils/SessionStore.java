/*
 * Holds a session ID, a member-name list and the latest payment result in static fields, so every
 * caller in the process reads and replaces the same shared values through plain getters and
 * setters.
 */
package com.norrira.cellpay_sdk.utils;

import com.norrira.cellpay_sdk.model.DoPaymentResult;
import com.norrira.cellpay_sdk.model.MemberNames;

import java.util.List;

public class SessionStore {
    /**
     * Each field is null until its setter runs and keeps its value until it is set again.
     */
    private static String sessionId;
    private static List<MemberNames> memberNames;
    private static DoPaymentResult doPaymentResult;

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        SessionStore.sessionId = sessionId;
    }

    public static List<MemberNames> getMemberNames() {
        return memberNames;
    }

    public static void setMemberNames(List<MemberNames> memberNames) {
        SessionStore.memberNames = memberNames;
    }

    public static DoPaymentResult getDoPaymentResult() {
        return doPaymentResult;
    }

    public static void setDoPaymentResult(DoPaymentResult doPaymentResult) {
        SessionStore.doPaymentResult = doPaymentResult;
    }
}
