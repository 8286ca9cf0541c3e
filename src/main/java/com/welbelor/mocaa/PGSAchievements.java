/*
 * Wraps the Play Games achievements client for the account held by a MocaaPgsSignIn. It loads
 * achievement data, shows the achievements screen, and unlocks or advances achievements.
 * initialize must run first, since every call reads the sign-in manager. The host has to forward
 * onActivityResult so the saved show listener gets its report. Every result except a load goes
 * through the sign-in manager's reporting helpers.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Games achievements for the account of a connected MocaaPgsSignIn. Without a connection
 * every call reports 100602, as VideosController does. A null listener only skips the report.
 */
public class PGSAchievements {
		/**
		 * Set by initialize and refreshed by load and show; unlock and the step calls use
		 * whichever activity was set last.
		 */
		private Activity activity = null;
		private MocaaPgsSignIn signInManager = null;
		/**
		 * Listener of the pending show, held until onActivityResult sees the achievements screen
		 * close.
		 */
		private MocaaListener.ApiListener showListener = null;

		/**
		 * Builds a new client on each call. It returns null when the sign-in manager is
		 * disconnected or has no account, and callers report that null as a connection failure.
		 */
		private AchievementsClient getAchievementsClient() {
			GoogleSignInAccount account = signInManager.getAccount();

			return (signInManager.isConnected() && account != null)
					? Games.getAchievementsClient(activity, account)
					: null;
		}


		public PGSAchievements initialize(Activity activity, MocaaPgsSignIn signInManager) {
			this.activity = activity;
			this.signInManager = signInManager;

			return this;
		}

		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			// 2142 is the request code show uses for the achievements screen; closing it is the
			// normal way back, so any result counts as shown.
			if (requestCode == 2142) {
				// Taking and clearing the listener first means a repeated result for the same
				// request code reports to null instead of reporting twice.
				MocaaListener.ApiListener listener = showListener;
				showListener = null;
				// Reports 1 when the sign-in is still connected, and the connection failure
				// otherwise.
				signInManager.reportResult(listener, signInManager.isConnected() ? 1 : MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
			}
		}

		/**
		 * The listener is called on every path, including the disconnected one, where it gets the
		 * connection failure and an empty list.
		 */
		public void load(Activity activity, final MocaaListener.LoadAchievementsListener listener) {
			this.activity = activity;

			AchievementsClient client = getAchievementsClient();
			if (client == null) {
				listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL), new ArrayList<Achievement>());
				return;
			}

			client.load(false).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
					List<Achievement> achievements = new ArrayList<Achievement>();

					// A failed load calls checkSignedOutOnUI before reporting and still passes the
					// empty list.
					if (!task.isSuccessful()) {
						signInManager.checkSignedOutOnUI();
						listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, task.getException()), achievements);
						return;
					}

					// The buffer is released after copying, so the list holds frozen copies.
					AchievementBuffer buffer = task.getResult().get();
					for (Achievement achievement : buffer) {
						achievements.add(achievement.freeze());
					}
					buffer.release();

					listener.onResult(MocaaResult.Success, achievements);
				}
			});
		}

		public void show(final Activity activity, final MocaaListener.ApiListener listener) {
			this.activity = activity;

			AchievementsClient client = getAchievementsClient();
			if (client == null) {
				signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
				return;
			}

			client.getAchievementsIntent().addOnCompleteListener(new OnCompleteListener<Intent>() {
				@Override
				public void onComplete(@NonNull Task<Intent> task) {
					if (task.isSuccessful()) {
						// The listener is saved only once the intent is ready, so a failed intent
						// request leaves any earlier pending listener in place. A second show
						// before the screen closes replaces it.
						showListener = listener;
						activity.startActivityForResult(task.getResult(), 2142);
					} else {
						signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, task.getException());
					}
				}
			});
		}

		public void unlock(String achievementId, MocaaListener.ApiListener listener) {
			AchievementsClient client = getAchievementsClient();
			if (client == null) {
				signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
			} else {
				// The Immediate variant returns a task, and reportWhenComplete turns its outcome
				// into the listener's result.
				signInManager.reportWhenComplete(client.unlockImmediate(achievementId), listener);
			}
		}

		public void setSteps(String achievementId, int steps, MocaaListener.ApiListener listener) {
			AchievementsClient client = getAchievementsClient();
			if (client == null) {
				signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
			} else {
				// setSteps sets the step count to steps, while incrementSteps adds steps to the
				// current count.
				signInManager.reportWhenComplete(client.setStepsImmediate(achievementId, steps), listener);
			}
		}

		public void incrementSteps(String achievementId, int steps, MocaaListener.ApiListener listener) {
			AchievementsClient client = getAchievementsClient();
			if (client == null) {
				signInManager.reportResult(listener, MocaaError.SDK_GOOGLE_PGS_CONNECTION_FAIL, null);
			} else {
				signInManager.reportWhenComplete(client.incrementImmediate(achievementId, steps), listener);
			}
		}
	}
