/*
 * Two custom permission names, kept as string constants in a nested class.
 */
package viva.reader;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="viva.lifetime.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="viva.lifetime.permission.MIPUSH_RECEIVE";
  }
}
