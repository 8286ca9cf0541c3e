// Stand-in for Google Play Games services: Achievement, of which only freeze() is called.
package com.google.android.gms.games.achievement;

public interface Achievement {
    Achievement freeze();
}
