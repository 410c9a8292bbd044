package com.daltaza.recruit;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
