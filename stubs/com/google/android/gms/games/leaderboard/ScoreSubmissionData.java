// Stand-in for Google Play Games services: ScoreSubmissionData, used only as a type.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
}
