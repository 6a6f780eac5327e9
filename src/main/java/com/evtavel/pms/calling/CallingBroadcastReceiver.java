/*
 * Forwards a named event and its payload to JavaScript through the React context's device event
 * emitter, using the context it was built with. It keeps no other state.
 */
package com.evtavel.pms.calling;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Sends events to JavaScript as React Native device events.
 */
public class CallingBroadcastReceiver {
	private ReactApplicationContext reactContext;

	public CallingBroadcastReceiver(ReactApplicationContext reactContext) {
		this.reactContext = reactContext;
	}

	public void sendEvent(String eventName, Object data) {
		reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
	}
}
