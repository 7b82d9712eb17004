/*
 * Four consecutive int constants, 2130772053 through 2130772056, fixed when compiled and read by
 * name elsewhere.
 */
package app.activity;

/**
 * Resource id constants.
 */
public abstract class ResourceIdsGroupA
{
  public static final int attrIdA = 2130772053;
  public static final int attrIdB = 2130772054;
  public static final int attrIdC = 2130772055;
  public static final int attrIdD = 2130772056;
}
