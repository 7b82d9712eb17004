/*
 * Converts a Kotlin DurationUnit to a TimeUnit by delegating to DurationUnitsJvm.
 */
package garretec;

import java.util.concurrent.TimeUnit;

public abstract class DurationUnits extends DurationUnitsBase {

	public static TimeUnit toTimeUnit(kotlin.time.DurationUnit convertUnit) {
		return DurationUnitsJvm.toTimeUnit(convertUnit);
	}
}
