package com.cmcc.mobilevideo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
