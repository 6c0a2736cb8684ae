package com.jalnorio.splitpic.newproject;

/**
 * Holds the same permission string as com.melrerel.resources.Manifest, so change both together.
 */
public final class Manifest {  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalnorio.splitpic.newproject.permission.C2D_MESSAGE";
  }
}
