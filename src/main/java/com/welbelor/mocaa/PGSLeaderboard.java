/*
 * Wraps the Play Games leaderboards client for the account held by a MocaaPgsSignIn: it shows one
 * leaderboard's screen and submits scores. initialize must run first, and the host must forward
 * onActivityResult so the pending show listener is reported when the screen closes.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * Play Games leaderboards for the account of a connected MocaaPgsSignIn. Without a connection
 * every call reports 100602, as VideosController does. A null listener only skips the report.
 */
public class PGSLeaderboard {
		/**
		 * Set by initialize and refreshed by show; submitScore uses whichever activity was set
		 * last.
		 */
		private Activity activity = null;
		private MocaaPgsSignIn signInManager = null;
		private MocaaListener.ApiListener showListener = null;

		/**
		 * Builds a new client on each call, or returns null when the sign-in manager is
		 * disconnected or has no account.
		 */
		private LeaderboardsClient getLeaderboardsClient() {
			GoogleSignInAccount account = signInManager.getAccount();

			return (signInManager.isConnected() && account != null)
					? Games.getLeaderboardsClient(activity, account)
					: null;
		}

		public PGSLeaderboard initialize(Activity activity, MocaaPgsSignIn signInManager) {
			this.activity = activity;
			this.signInManager = signInManager;

			return this;
		}

		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			// 2143 is the request code show uses for the leaderboard screen; closing it is the
			// normal way back, so any result counts as shown.
			if (requestCode == 2143) {
				// Cleared before reporting, so only the first result for this request code reaches
				// the listener.
				MocaaListener.ApiListener listener = showListener;
				showListener = null;
				signInManager.reportResult(listener, signInManager.isConnected() ? 1 : MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
			}
		}

		public void show(final Activity activity, String leaderboardId, final MocaaListener.ApiListener listener) {
			this.activity = activity;

			LeaderboardsClient client = getLeaderboardsClient();
			if (client == null) {
				signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
				return;
			}

			client.getLeaderboardIntent(leaderboardId).addOnCompleteListener(new OnCompleteListener<Intent>() {
				@Override
				public void onComplete(@NonNull Task<Intent> task) {
					if (task.isSuccessful()) {
						// Saved after the intent arrives; a second show before the screen closes
						// replaces the earlier listener.
						showListener = listener;
						activity.startActivityForResult(task.getResult(), 2143);
					} else {
						signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, task.getException());
					}
				}
			});
		}

		public void submitScore(String leaderboardId, long score, final MocaaListener.ApiListener listener) {
			LeaderboardsClient client = getLeaderboardsClient();
			if (client == null) {
				signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
				return;
			}

			// submitScoreImmediate returns a task whose outcome reportWhenComplete passes to the
			// listener. The score is sent as given, with no range check here.
			signInManager.reportWhenComplete(client.submitScoreImmediate(leaderboardId, score), listener);
		}
	}
