package com.example.beibeistudent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
