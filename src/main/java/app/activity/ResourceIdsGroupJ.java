/*
 * Two consecutive pairs of int constants, idA with idB and idC with idD, with idC 64 above idB.
 */
package app.activity;

/**
 * Resource id constants.
 */
public abstract class ResourceIdsGroupJ
{
  public static final int idA = 2131558808;
  public static final int idB = 2131558809;
  public static final int idC = 2131558873;
  public static final int idD = 2131558874;
}
