// Stand-in for the Umeng game analytics SDK's UMGameAgent: each call is kept as "method(args)"
// in the list shared with MobclickAgent (MobclickAgent.calls).
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Appends each call as "method(args)" text to MobclickAgent.calls, ignoring Context arguments and
 * sending nothing, unlike Umeng's UMGameAgent, which reports these calls to its analytics service.
 */
public final class UMGameAgent {
    private static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        MobclickAgent.calls.add(call.append(')').toString());
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode", debug);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void startLevel(String level) {
        record("startLevel", level);
    }

    public static void finishLevel(String level) {
        record("finishLevel", level);
    }

    public static void failLevel(String level) {
        record("failLevel", level);
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void pay(int money, int coin, int source) {
        record("pay", money, coin, source);
    }

    public static void pay(int money, String item, int number, int price, int source) {
        record("pay", money, item, number, price, source);
    }

    public static void buy(String item, int number, int price) {
        record("buy", item, number, price);
    }

    public static void setPlayerLevel(int level) {
        record("setPlayerLevel", level);
    }

    public static void onProfileSignIn(String id) {
        record("onProfileSignIn", id);
    }

    public static void onProfileSignOff() {
        record("onProfileSignOff");
    }

    public static void bonus(int coin, int trigger) {
        record("bonus", coin, trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        record("bonus", item, number, price, trigger);
    }

    public static void use(String item, int number, int price) {
        record("use", item, number, price);
    }
}
