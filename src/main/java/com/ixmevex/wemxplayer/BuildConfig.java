package com.ixmevex.wemxplayer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
