/*
 * Holds an app-scoped permission name for push messages as a string constant.
 */
package com.daltaza.recruit;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.daltaza.recruit.permission.JPUSH_MESSAGE";
  }
}
