package com.melrerel.resources;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
