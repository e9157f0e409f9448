/*
 * Moves enum-keyed string values between components as broadcasts. emit packs every key of an enum
 * constant into an Intent named after the constant, register listens for those names, and update
 * copies the received extras back into the constant. Because the constants are enums, values
 * stored through set are shared by every user of that constant.
 */
package com.evdarel.lead.app.callserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Set;

/**
 * リスナーに通知したい独自の変化情報を構築するインターフェース
 * 通知は key、value の形で持つ
 */
public interface EventTraits<K extends Enum> {

    /** action名をIntentのアクションとし、全キーの値をextraに詰めてブロードキャストする */
    public static <E extends Enum & EventTraits<K>, K extends Enum> void emit(Context context, E action) {
        Intent intent = new Intent(action.name());
        for (K key : action.keySet()) {
            KeyTraits.set(intent, key, action.get(key));
        }
        context.sendBroadcast(intent);
    }

    /** Intentのextraから全キーの値をactionに反映する */
    public static <E extends Enum & EventTraits<K>, K extends Enum> E update(Intent i, E action) {
        // With no Intent the stored values stay as they are; otherwise every key is overwritten,
        // and a key absent from the extras becomes an empty string.
        if (i == null) {
            return action;
        }
        for (K key : action.keySet()) {
            action.set(key, KeyTraits.get(i, key));
        }
        return action;
    }

    public static <E extends Enum> void register(Context context, BroadcastReceiver receiver, E... actions) {
        IntentFilter filter = new IntentFilter();
        for (E action : actions) {
            filter.addAction(action.name());
        }
        context.registerReceiver(receiver, filter);
    }

    public Set<K> keySet();

    public EventTraits<?> set(K key, String value);

    public String get(K key);
}
