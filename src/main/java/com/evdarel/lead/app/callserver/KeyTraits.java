/*
 * Reads and writes string values in an Intent's extras or a Bundle, using an enum constant's name
 * as the key.
 */
package com.evdarel.lead.app.callserver;

import android.content.Intent;
import android.os.Bundle;

/**
 * Intent、Bundleクラスに保持する情報のキーを管理するためのインターフェースです。
 */
public interface KeyTraits {

    public static <K extends Enum> String get(Intent intent, K key) {
        String value = intent.getStringExtra(key.name());
        // A missing key and a stored null both come back as an empty string, so callers never
        // receive null.
        return value == null ? "" : value;
    }

    public static <K extends Enum> void set(Intent intent, K key, String value) {
        intent.putExtra(key.name(), value);
    }

    public static <K extends Enum> String get(Bundle bundle, K key) {
        String value = bundle.getString(key.name());
        return value == null ? "" : value;
    }

    public static <K extends Enum> void set(Bundle bundle, K key, String value) {
        bundle.putString(key.name(), value);
    }
}
