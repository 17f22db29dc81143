package br.com.vallavel.tysdo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
