/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package com.bramevia.game;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.bramevia.game.permission.C2D_MESSAGE";
    }
}
