package com.evlalio.app.mydrums;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
