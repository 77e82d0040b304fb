package com.telrovo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
