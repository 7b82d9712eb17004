package im.xinda.youdu.lib.db.template;

/**
 * Data access exception thrown when a result was expected to have at least one
 * row (or element) but zero rows (or elements) were actually returned.
 *
 */
public class EmptyResultDataAccessException extends IncorrectResultSizeDataAccessException {

	private static final long serialVersionUID = -3639391939718268362L;

	/**
     * Constructor for EmptyResultDataAccessException.
     * @param expectedSize the expected result size (at least)
     */
    public EmptyResultDataAccessException(int expectedSize) {
        // The actual size is fixed at 0, because this exception means no rows came back at all.
        super(expectedSize, 0);
    }

    /**
     * Constructor for EmptyResultDataAccessException.
     * @param expectedSize the expected result size (at least)
     * @param msg the detail message
     */
    public EmptyResultDataAccessException(String msg, int expectedSize) {
        // The actual size is again fixed at 0. The caller's message replaces the generated one.
        super(msg, expectedSize, 0);
    }

}
