package com.evtavel.pms.utils;

import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

public class FormatUtils {
	/**
	 * Puts each string, boolean and number entry of data as an extra: a whole number as int, any
	 * other number as double. Other entries and a null map put none.
	 */
	public static void formatIntent(Intent intent, ReadableMap data) {
		if (data == null) {
			return;
		}
		ReadableMapKeySetIterator keys = data.keySetIterator();
		while (keys.hasNextKey()) {
			String key = keys.nextKey();
			switch (data.getType(key)) {
				case String:
					intent.putExtra(key, data.getString(key));
					break;
				case Boolean:
					intent.putExtra(key, data.getBoolean(key));
					break;
				case Number:
					double number = data.getDouble(key);
					// Whole numbers in int range become int: 1203 gives int 1203, while 99.5 stays
					// double. For 3e9 the cast gives 2147483647, which does not equal 3e9, so it
					// stays double.
					if (number == (int) number) {
						intent.putExtra(key, (int) number);
					} else {
						intent.putExtra(key, number);
					}
					break;
				// Null, map and array entries add no extra.
				default:
					break;
			}
		}
	}
}
