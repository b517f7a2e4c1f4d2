/*
 * Holds the app's custom push service permission name as a string constant.
 */
package com.priberix.pop;

public final class Manifest {
  public static final class permission {
    public static final String pop = "getui.permission.GetuiService.com.priberix.pop";
  }
}
