// Stand-in for Google Play Games services: Achievement, used only as a type.
package com.google.android.gms.games.achievement;

public interface Achievement {
}
