/*
 * Three consecutive int constants, stringIdA through stringIdC, 2131951617 to 2131951619.
 */
package app.activity;

/**
 * Resource id constants.
 */
public abstract class ResourceIdsGroupK
{
  public static final int stringIdA = 2131951617;
  public static final int stringIdB = 2131951618;
  public static final int stringIdC = 2131951619;
}
