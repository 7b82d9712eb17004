/*
 * Abstract base whose only member is an empty nested Options type.
 */
package crash;

public abstract class CrashSupport {

	public static abstract class Options
	{
	}
}
