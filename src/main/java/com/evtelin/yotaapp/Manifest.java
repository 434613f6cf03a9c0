/*
 * Holds a push service permission name as a string constant.
 */
package com.evtelin.yotaapp;

public final class Manifest {
  public static final class permission {
    public static final String yotaapp="getui.permission.GetuiService.com.yota.yotaapp";
  }
}
