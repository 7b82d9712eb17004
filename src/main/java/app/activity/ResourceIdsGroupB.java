package app.activity;

/**
 * Resource id constants.
 */
public abstract class ResourceIdsGroupB
{
  /**
   * A compile-time constant: javac copies it into callers, so recompile them after edits.
   */
  public static final int layoutIdA = 2130903040;
}
