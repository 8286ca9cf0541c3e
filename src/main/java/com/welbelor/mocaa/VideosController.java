/*
 * Opens the Play Games screen-recording overlay for the account signed in through MocaaPgsSignIn
 * and reports its state to a listener. show checks the sign-in and reads the capture state. When
 * the overlay is not yet visible, it registers an overlay state listener and starts the overlay
 * screen with request code 2144. Each later overlay state change reaches the current listener as
 * an HTTP 200 result, while failures and a cancelled overlay screen go through notifyError, which
 * clears the listener. initialize sets the sign-in manager that show reads.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosController {
		private Activity activity = null;
		private MocaaPgsSignIn signInManager = null;
	    private MocaaListener.ApiListener listener = null;
		private VideosClient.OnCaptureOverlayStateListener overlayListener = null;
	
		/**
		 * Returns null unless the sign-in manager is connected and has an account, and show
		 * reports that case as SDK_GOOGLE_PGS_CONNECTION_FAIL.
		 */
		private VideosClient getVideosClient() {
			boolean signedIn = signInManager.isConnected();
			GoogleSignInAccount account = signInManager.getAccount();
	
			return (signedIn && account != null)
					? Games.getVideosClient(activity, account)
					: null;
		}
	
		/**
		 * The listener is taken and cleared first, so after an error no later overlay state change
		 * or error reaches it; checkSignedOutOnUI then lets the sign-in manager record a sign-out
		 * made on the games UI.
		 */
		private void notifyError(int errorCode) {
			MocaaListener.ApiListener listener = this.listener;
			this.listener = null;
	
			signInManager.checkSignedOutOnUI();
	
			if (listener != null) {
				MocaaApiResult result = MocaaApiResult.resultFromErrorCode(errorCode);
	
				listener.onResult(result);
			}
		}
	
		public VideosController initialize(Activity activity, MocaaPgsSignIn signInManager) {
			this.activity = activity;
			this.signInManager = signInManager;
	
			return this;
		}
	
		public void onActivityResult(Activity activity, int requestCode, int returnCode, Intent data) {
			if(requestCode == 2144 ) {
				// Only a non-OK return is reported, as a user cancel; an OK return adds no result
				// here, since results come from the overlay state listener.
				if( returnCode != Activity.RESULT_OK ) {
					MocaaLog.logDebug("MocaaVideos", "onActivityResult resultCode = " + returnCode );
					notifyError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL);
				}
			}
		}
	
		public VideosController setActivity(Activity activity) {
			this.activity = activity;
	
			return this;
		}
	
		public void show(Activity activity, MocaaListener.ApiListener listener) {
			this.activity = activity;
			this.listener = listener;
	
			final VideosClient client = getVideosClient();
	
			if (client == null) {
				notifyError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL);
			} else {
				client.getCaptureState()
						.addOnSuccessListener(new OnSuccessListener<CaptureState>() {
							@Override
							public void onSuccess(CaptureState captureState) {
								// With the overlay already visible, nothing is registered and the
								// listener receives no result from this call.
								if (captureState.isOverlayVisible() == true) {
									// 화면녹화 버튼이 이미 활성화된 상황임.
								} else {
									// The previous overlay listener is unregistered before a new
									// one replaces it, so one show call does not leave two
									// listeners reporting the same change.
									if (overlayListener != null) {
										client.unregisterOnCaptureOverlayStateChangedListener(overlayListener);
									}
									overlayListener = new VideosClient.OnCaptureOverlayStateListener() {
										@Override
										public void onCaptureOverlayStateChanged(int overlayState) {
											// 화면녹화 버튼 상태가 변경되는 경우
											// 결과값을 통지한다.
											
											JSONObject json = new JSONObject();

											try {
												json.put("onCaptureOverlayState", overlayState);
											} catch (JSONException e) {
											}

											if(VideosController.this.listener != null) {
												MocaaLog.logDebug("MocaaVideos", "registerOnCaptureOverlayStateChangedListener onCaptureOverlayStateChanged = " + overlayState );
	
												// The state goes out as JSON, for example
												// {"onCaptureOverlayState":1} for state 1, wrapped
												// as a 200 result with no exception.
												VideosController.this.listener.onResult(MocaaApiResult.resultFromHttpResult(200, json.toString(), null));
											}
										}
									};
									client.registerOnCaptureOverlayStateChangedListener(overlayListener);
	
									client.getCaptureOverlayIntent()
											.addOnSuccessListener(new OnSuccessListener<Intent>() {
												@Override
												public void onSuccess(Intent intent) {
													MocaaLog.logDebug("MocaaVideos", "getCaptureOverlayIntent onSuccess" );

													VideosController.this.activity.startActivityForResult(intent, 2144);
												}
											})
											.addOnFailureListener(new OnFailureListener() {
												@Override
												public void onFailure(@NonNull Exception e) {
													MocaaLog.logDebug("MocaaVideos", "getCaptureOverlayIntent onFailure = " + e.getMessage() );

													notifyError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL);
												}
											});
								}
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								MocaaLog.logDebug("MocaaVideos", "getCaptureState onFailure = " + e.getMessage() );
	
								notifyError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL);
							}
						});
			}
		}
	}
