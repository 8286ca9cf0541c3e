/*
 * Apart from onCreate, every lifecycle callback passes this activity to a static hook. Start,
 * stop, destroy and new intents go to MocaaSDKPlugin; pause, activity results and back presses go
 * to MocaaSDK; resume goes to both.
 */
package com.welbelor.muorigin.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.muorigin.sdk.MocaaSDKPlugin;

/**
 * The game's activity: Unity's player runs in it, and it hands its lifecycle to the plugin and the SDK.
 */
public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity in UnityPlayer's static field for code that reads
		// UnityPlayer.currentActivity.
		UnityPlayer.currentActivity = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		MocaaSDKPlugin.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MocaaSDKPlugin.OnFacebookResume(this);
		MocaaSDK.onResume(this);
	}

	@Override
	protected void onPause() {
		// Pause, stop and destroy reach the hooks before the framework's own handling, the reverse
		// of start and resume, where super runs first.
		MocaaSDK.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		MocaaSDKPlugin.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MocaaSDKPlugin.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent replaces the stored intent, so later getIntent calls see this one instead of
		// the launch intent.
		setIntent(intent);
		MocaaSDKPlugin.onNewIntent(this, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MocaaSDK.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When MocaaSDK returns true it has handled the press, so the default handling, which
		// finishes the activity, is skipped.
		if (!MocaaSDK.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
