/*
 * Defines the app's custom permission name strings as constants, grouped in the nested permission
 * class so code can refer to them without retyping the literals.
 */
package com.jd.campus;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jd.campus.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.jd.campus.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.jd.campus.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE_MSG = "com.jd.campus.permission.RECEIVE_MSG";
  }
}
