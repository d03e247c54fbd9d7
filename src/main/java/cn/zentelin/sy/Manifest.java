/*
 * Declares the custom JPush message permission name as a string constant.
 */
package cn.zentelin.sy;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String JPUSH_MESSAGE="cn.zentelin.sy.permission.JPUSH_MESSAGE";
  }
}
