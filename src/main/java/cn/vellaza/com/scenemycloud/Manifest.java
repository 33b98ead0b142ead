/*
 * Defines the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package cn.vellaza.com.scenemycloud;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.vellaza.com.scenemycloud.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "cn.vellaza.com.scenemycloud.permission.MIPUSH_RECEIVE";
  }
}
