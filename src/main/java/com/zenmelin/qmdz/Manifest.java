/*
 * Holds the app's permission name as a constant string.
 */
package com.zenmelin.qmdz;

public final class Manifest {
  public static final class permission {
    public static final String qmdz="getui.permission.GetuiService.com.zenmelin.qmdz";
  }
}
