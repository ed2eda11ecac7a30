/*
 * Holds the app's custom permission name as a string constant.
 */
package com.pridenor.app124548;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.pridenor.app124548.permission.C2D_MESSAGE";
  }
}
