/*
 * Holds one permission name string constant, C2D_MESSAGE, for the app.
 */
package com.VelveLia.FunnyMinigames;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.VelveLia.KidsMiniGames.permission.C2D_MESSAGE";
    }
}
