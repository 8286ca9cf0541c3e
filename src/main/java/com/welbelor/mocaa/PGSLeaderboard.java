package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

/**
 * Play Games leaderboards for the account of a connected MocaaPgsSignIn. Without a connection
 * every call reports 100602, as VideosController does. A null listener only skips the report.
 */
public class PGSLeaderboard {
		private Activity activity = null;
		private MocaaPgsSignIn signInManager = null;
		private MocaaListener.ApiListener showListener = null;

		private LeaderboardsClient getLeaderboardsClient() {
			GoogleSignInAccount account = signInManager.getAccount();

			return (signInManager.isConnected() && account != null)
					? Games.getLeaderboardsClient(activity, account)
					: null;
		}

		private void notifyResult(MocaaListener.ApiListener listener, int resultCode, Object error) {
			if (resultCode != 1) {
				// A sign-out made on the games UI shows up here as a failed call.
				signInManager.checkSignedOutOnUI();
			}
			if (listener != null) {
				listener.onResult(MocaaApiResult.resultFromError(resultCode, error));
			}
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
				MocaaListener.ApiListener listener = showListener;
				showListener = null;
				notifyResult(listener, signInManager.isConnected() ? 1 : 100602, null);
			}
		}

		public void show(final Activity activity, String leaderboardId, final MocaaListener.ApiListener listener) {
			this.activity = activity;

			LeaderboardsClient client = getLeaderboardsClient();
			if (client == null) {
				notifyResult(listener, 100602, null);
				return;
			}

			client.getLeaderboardIntent(leaderboardId).addOnCompleteListener(new OnCompleteListener<Intent>() {
				@Override
				public void onComplete(@NonNull Task<Intent> task) {
					if (task.isSuccessful()) {
						showListener = listener;
						activity.startActivityForResult(task.getResult(), 2143);
					} else {
						notifyResult(listener, 100602, task.getException());
					}
				}
			});
		}

		public void submitScore(String leaderboardId, long score, final MocaaListener.ApiListener listener) {
			LeaderboardsClient client = getLeaderboardsClient();
			if (client == null) {
				notifyResult(listener, 100602, null);
				return;
			}

			submit(client.submitScoreImmediate(leaderboardId, score), listener);
		}

		private <T> void submit(Task<T> task, final MocaaListener.ApiListener listener) {
			task.addOnCompleteListener(new OnCompleteListener<T>() {
				@Override
				public void onComplete(@NonNull Task<T> task) {
					notifyResult(listener, task.isSuccessful() ? 1 : 100602, task.getException());
				}
			});
		}
	}
