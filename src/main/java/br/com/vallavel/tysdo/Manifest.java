/*
 * Declares the C2D_MESSAGE permission name as a static constant.
 */
package br.com.vallavel.tysdo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.appboy.sample.permission.C2D_MESSAGE";
    }
}
