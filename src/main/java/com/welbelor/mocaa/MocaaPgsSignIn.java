/*
 * Signs the player in and out of Google, in Play Games mode when a server client id is given and
 * as a plain Google sign-in otherwise. signIn reuses a connected account or tries a silent
 * sign-in, and falls back to the sign-in screen, whose result comes back through onActivityResult
 * with request code 2141. Each successful path ends in TokenFetchTask, which fetches an OAuth
 * token off the main thread and, in games mode, the player id, before onSignInSuccess reports to
 * the pending listener. In games mode a sign-in or sign-out also updates the config's Play Games
 * service type, notifies the server and stores the player id in the SDK. Connection state lives in
 * a static ConnectionFlags shared by all instances, and initialize sets the options that signIn
 * and signOut build their client from.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MocaaPgsSignIn {
		/**
		 * accountId, accessToken and playerId hold the last sign-in result, and notifyResult
		 * resets them to empty.
		 */
		private Activity activity = null;
		private String serverClientId = "";
		private boolean gamesMode = false;
		private GoogleSignInOptions signInOptions = null;
		/**
		 * Pending sign-in listener; onSignInSuccess takes and clears it so it receives one result,
		 * and onActivityResult ignores results while it is null.
		 */
		private MocaaListener.ApiListener listener = null;
		private String accountId = "";
		private String accessToken = "";
		private String playerId = "";
		
		private GoogleSignInClient getSignInClient() {
			return GoogleSignIn.getClient(activity, signInOptions);
		}
	
		/**
		 * In games mode this first records the service type and sends the sign-out request while
		 * playerId is still set, because sendSignInRequest skips a sign-out for an empty player
		 * id; only then is playerId cleared in the SDK.
		 */
		private void notifyResult(int resultCode, String memo, MocaaListener.ApiListener listener) {
			if (isGamesMode()) {
				updatePlayGameServiceType(false, resultCode);
				sendSignInRequest(false, resultCode);
				playerId = "";
				MocaaSDK.getSdk().setPlayerId(playerId);
			}
	
			// Token and account id are cleared in every mode, even when no listener is given.
			accessToken = "";
			accountId = "";
	
			if (listener != null) {
				boolean success = resultCode == 1;
	
				MocaaApiResult result = success
						? MocaaApiResult.resultFromErrorCode(resultCode)
						: MocaaApiResult.resultFromError(resultCode, memo);
				// The response has return_code 1 and memo success for result code 1, otherwise
				// return_code 0 and an empty memo; the memo argument only goes into the error
				// result.
				try {
					JSONObject response = new JSONObject();
					response.put("return_code", success ? 1 : 0);
					response.put("memo", success ? "success" : "");

					result.setResponse(response);
				} catch (Exception te) {
				}
	
				listener.onResult(result);
			}
		}
	
		private void onSignInSuccess(int resultCode, String memo, String token, String playerId) {
			// The listener is cleared before reporting, so a second result for the same sign-in
			// finds no listener and is dropped.
			MocaaListener.ApiListener lastListener = this.listener;
			this.listener = null;
	
			if (lastListener != null) {
				GoogleSignInAccount account = getAccount();
				accountId = (account != null && account.getId() != null) ? account.getId() : "";
				// accountId and accessToken are set before sendSignInRequest runs below, which
				// sends them with the sign-in call.
				accessToken = token;
	
				if (resultCode == 1) {
					if (isGamesMode()) {
						this.playerId = playerId;
						updatePlayGameServiceType(true, resultCode);
						sendSignInRequest(true, resultCode);
						MocaaSDK.getSdk().setPlayerId(this.playerId);
					}
	
					// Only a successful result marks this mode connected; update returns the other
					// mode's flag, which is not used here.
					connectionFlags.update(isGamesMode(), true);
				} else if (isGamesMode() && resultCode == MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL) {
					updatePlayGameServiceType(true, resultCode);
				}
	
				JSONObject response = new JSONObject();
	
				try {
					response.putOpt("return_code", resultCode);
					response.putOpt("memo", memo);
					// The app id is the part of serverClientId before the first '-'; an empty
					// serverClientId gives an empty app id.
					response.putOpt("app_id", serverClientId.split("-")[0]);
					response.putOpt("partner_user_id", account.getId());
					response.putOpt("player_id", playerId);
					response.putOpt("email", account.getEmail());
					response.putOpt("display_name", account.getDisplayName());
					response.putOpt("access_token", token);
					response.putOpt("auth_code", account.getServerAuthCode());
				} catch (Exception e) {
					MocaaLog.logWarn(MocaaLog.Module.MocaaPGS.toString(), e.toString());
				}
	
				MocaaApiResult result = MocaaApiResult.resultFromErrorCode(resultCode);
				result.setResponse(response);
				lastListener.onResult(result);
			}
		}
	
		/**
		 * The server is only contacted for a successful result, a sign-in with a signed-in account
		 * or a sign-out of a signed-in player, and its reply is ignored. The app id is the part of
		 * serverClientId before the first '-', as in the sign-in result.
		 */
		private void sendSignInRequest(boolean onOff, int errorCode) {
			boolean isSuccess = (errorCode == 1);
			GoogleSignInAccount account = getAccount();
	
			if (isSuccess && (onOff ? account != null : !TextUtils.isEmpty(playerId))) {
				String appId = serverClientId.split("-")[0];
				String authCode = (account != null && account.getServerAuthCode() != null)
						? account.getServerAuthCode()
						: "";
	
				MocaaListener.ApiListener listener = new MocaaListener.ApiListener() {
					@Override
					public void onResult(MocaaApiResult result) {
						// 결과처리 없음.
					}
				};
	
				// The sign-in request carries the token and server auth code, while the sign-out
				// request sends only the ids.
				PlayGameServiceRequest request = (onOff == true)
						? PlayGameServiceRequest.makePlayGameSignInRequest(activity, appId, accountId, accessToken, playerId, authCode, listener)
						: PlayGameServiceRequest.makePlayGameSignOutRequest(activity, appId, accountId, playerId, listener);
	
				request.request();
			}
		}
	
		/**
		 * Sign-in success gives Using, a cancelled sign-in gives UserCanceled and a successful
		 * sign-out gives NotUsing; every other case, such as a failed sign-out, gives Null.
		 */
		private void updatePlayGameServiceType(boolean onOff, int errorCode) {
			MocaaSDKImp sdk = MocaaSDK.getSdk();
			ClientConfig config = sdk.getConfig();
			GetPlayGameServiceType type = GetPlayGameServiceType.Null;
			boolean isSuccess = (errorCode == 1);
			boolean isUserCanceled = (errorCode == MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL);
	
			if (onOff && isSuccess) {
				type = GetPlayGameServiceType.Using;
			} else if (onOff && isUserCanceled) {
				type = GetPlayGameServiceType.UserCanceled;
			} else if (! onOff && isSuccess) {
				type = GetPlayGameServiceType.NotUsing;
			}
	
			config.setPlayGameServiceType(type);
		}

		/**
		 * Static, so the connected flags are shared by every MocaaPgsSignIn instance and stay set
		 * across a new initialize.
		 */
		private static final ConnectionFlags connectionFlags = new ConnectionFlags();
		private static class ConnectionFlags {
			/**
			 * Index 0 is the plain sign-in flag and index 1 the games flag, as chosen by indexOf.
			 */
			private boolean[] flags = new boolean[2];
	
			private int indexOf(boolean gamesMode) {
				return (gamesMode == true) ? 1 : 0;
			}
	
			public void clear() {
				for (int i = 0; i < flags.length; i++) {
					flags[i] = false;
				}
			}
	
			public boolean isConnect(boolean gamesMode) {
				return flags[indexOf(gamesMode)];
			}
	
			/**
			 * Sets one mode's flag and returns the other mode's: update(true, true) sets flags[1]
			 * and returns flags[0].
			 */
			public boolean update(boolean onOff, boolean value) {
				flags[indexOf(onOff)] = value;
				return flags[flags.length - 1 - indexOf(onOff)];
			}
		}
	
		private boolean isGamesMode() {
			return gamesMode;
		}
	
		/**
		 * If the account is gone or this mode is not marked connected, this runs notifyResult with
		 * result 1 and no listener, which in games mode records the sign-out and clears the player
		 * id.
		 */
		public void checkSignedOutOnUI() {
			if (isConnected() == false) {
				notifyResult(1, "signed out on pgs ui", null);
			}
		}
	
		/**
		 * Reports a Play Games call of PGSAchievements or PGSLeaderboard to its listener, which may be
		 * null; a failed call first checks for a sign-out made on the games UI.
		 */
		void reportResult(MocaaListener.ApiListener listener, int resultCode, Object error) {
			if (resultCode != 1) {
				checkSignedOutOnUI();
			}
			if (listener != null) {
				listener.onResult(MocaaApiResult.resultFromError(resultCode, error));
			}
		}

		/** Reports the task's end as reportResult does: 1 on success, else 100602 with its exception. */
		<T> void reportWhenComplete(Task<T> task, final MocaaListener.ApiListener listener) {
			task.addOnCompleteListener(new OnCompleteListener<T>() {
				@Override
				public void onComplete(@NonNull Task<T> task) {
					reportResult(listener, task.isSuccessful() ? 1 : MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, task.getException());
				}
			});
		}
	
		public GoogleSignInAccount getAccount() {
			return GoogleSignIn.getLastSignedInAccount(activity);
		}
	
		public String getToken() {
			return accessToken;
		}
	
		public MocaaPgsSignIn initialize(Activity activity, String serverClientId) {
			// Games mode is chosen only by a non-empty serverClientId; it selects the games
			// default options and asks for a server auth code for that id.
			boolean gamesMode = (TextUtils.isEmpty(serverClientId) == false);
			GoogleSignInOptions defaultOptions = (gamesMode)
					? GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
					: GoogleSignInOptions.DEFAULT_SIGN_IN;
	
			this.activity = activity;
			this.serverClientId = serverClientId;
			this.gamesMode = gamesMode;
	
			GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(defaultOptions)
					.requestId()
					.requestEmail()
					.requestProfile();
	
			if (gamesMode) {
				builder.requestServerAuthCode(this.serverClientId);
			}
	
			signInOptions = builder.build();
	
			return this;
		}
	
		public boolean isConnected() {
			// A last signed-in account and this mode's flag are both needed, so an account left
			// from a plain sign-in does not count as connected in games mode.
			return (getAccount() != null) && connectionFlags.isConnect(isGamesMode());
		}
	
		public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
			// Only results for the 2141 sign-in screen that arrive while a listener is pending are
			// handled; other request codes are ignored here.
			if ((listener != null) && (requestCode == 2141)) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
	
				try {
					// getResult throws ApiException when the sign-in screen failed, so the token
					// fetch runs only for a signed-in account.
					task.getResult(ApiException.class);
					new TokenFetchTask(this, getAccount(), activity).execute();
				} catch(ApiException tr) {
					// 12501: sign-in cancelled by the user
					boolean isUserCancelled = (tr.getStatusCode() == 12501);
					int errorCode = isUserCancelled ? MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL : MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL;
					String message = isUserCancelled ? "user cancelled" : tr.getMessage();
	
					// Failures go through onSignInSuccess with an empty token and player id, which
					// reports the error code to the listener without setting the connected flag.
					onSignInSuccess(errorCode, message, "", "");
				}
			}
		}
	
		public void signIn(Activity activity, MocaaListener.ApiListener listener) {
			this.activity = activity;
			this.listener = listener;

			try {
				// An already connected account skips the Google sign-in calls and goes straight to
				// the token fetch.
				if (isConnected() == true) {
					new TokenFetchTask(this, getAccount(), this.activity).execute();
				} else {
					OnCompleteListener<GoogleSignInAccount> oc = new OnCompleteListener<GoogleSignInAccount>() {
						@Override
						public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
							if (task.isSuccessful()) {
								new TokenFetchTask(MocaaPgsSignIn.this, getAccount(), activity).execute();
							} else {
								// A failed silent sign-in falls back to the interactive sign-in
								// screen, whose result arrives in onActivityResult.
								MocaaPgsSignIn.this.activity.startActivityForResult(getSignInClient().getSignInIntent(), 2141);
							}
						}
					};
	
					getSignInClient().silentSignIn().addOnCompleteListener(oc);
				}
			} catch (Exception e) {
				// An exception while starting the sign-in also falls back to the sign-in screen.
				this.activity.startActivityForResult(getSignInClient().getSignInIntent(), 2141);
			}
		}
	
		public void signOut(Activity activity, final MocaaListener.ApiListener listener) {
			this.activity = activity;

			try {
				// Flags are cleared before the Google sign-out finishes, so isConnected returns
				// false even if that call fails.
				connectionFlags.clear();
				getSignInClient().signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						// A failed sign-out carries the exception's message as memo, or an empty
						// memo when the task has no exception.
						int returnCode = task.isSuccessful() ? 1 : MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL;
						String memo = task.isSuccessful() ? "success"
								: ((task.getException() != null) ? task.getException().getMessage() : "");
						notifyResult(returnCode, memo, listener);
					}
				});
			} catch (Exception e) {
				MocaaLog.logError("MocaaPGSSignin",e);
				notifyResult(MocaaError.SDK_INTERNAL_EXCEPTION, e.getMessage(), listener);
			}
		}
	
		private static class TokenFetchTask extends AsyncTask<Void, Void, String> {
			/**
			 * A weak reference lets the owner be collected while the task runs; in that case
			 * onPostExecute reports nothing.
			 */
			private WeakReference<MocaaPgsSignIn> ownerRef = null;
			private GoogleSignInAccount account = null;
			private Activity activity = null;
	
			public TokenFetchTask(MocaaPgsSignIn owner, GoogleSignInAccount account, Activity activity) {
				this.ownerRef = new WeakReference<>(owner);
				this.account = account;
				this.activity = activity;
			}
	
			@Override
			protected String doInBackground(Void... params) {
				String token = "";
	
				try {
					final String scope = "oauth2:profile";
					// A failed token fetch is logged and leaves the token empty, and the sign-in
					// is still reported as success.
					token = GoogleAuthUtil.getToken(activity, account.getAccount(), scope);
				} catch(Exception e) {
					MocaaLog.logWarn(MocaaLog.Module.MocaaPGS.toString(), e.toString());
				}
	
				return token;
			}
	
			@Override
			protected void onPostExecute(final String token) {
				final MocaaPgsSignIn signIn = ownerRef.get();
	
				if ((signIn != null) && signIn.isGamesMode()) {
					// In games mode the player id is fetched before reporting; if that fails it
					// stays empty and the result is still success.
					Games.getPlayersClient(activity, account).getCurrentPlayerId().addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(@NonNull Task<String> task) {
							String playerId = "";
	
							try {
								playerId = task.getResult();
							} catch (Exception e) {
								MocaaLog.logWarn(MocaaLog.Module.MocaaPGS.toString(), e.toString());
							}
	
							if (signIn != null) {
								signIn.onSignInSuccess(1, "success", token, playerId);
							}
						}
					});
				} else if (signIn != null) {
					signIn.onSignInSuccess(1, "success", token, "");
				}
			}
		}
	}
