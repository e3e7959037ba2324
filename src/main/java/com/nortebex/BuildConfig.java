package com.nortebex;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
