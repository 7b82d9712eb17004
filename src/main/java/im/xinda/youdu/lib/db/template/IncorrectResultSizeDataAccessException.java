package im.xinda.youdu.lib.db.template;

/**
 * Data access exception thrown when a result was not of the expected size,
 * for example when expecting a single row but getting 0 or more than 1 rows.
 *
 */
public class IncorrectResultSizeDataAccessException extends DataAccessException {

	private static final long serialVersionUID = -1840007101830463033L;

	private int expectedSize;

    /**
     * -1 means the actual size was not known when the exception was built.
     */
    private int actualSize;

    /**
     * Create a new IncorrectResultSizeDataAccessException.
     * @param expectedSize the expected result size
     */
    public IncorrectResultSizeDataAccessException(int expectedSize) {
        // No actual size is given, so the message leaves it out and actualSize stays -1.
        super("Incorrect result size: expected " + expectedSize);
        this.expectedSize = expectedSize;
        this.actualSize = -1;
    }

    /**
     * Create a new IncorrectResultSizeDataAccessException.
     * @param expectedSize the expected result size
     * @param actualSize the actual result size (or -1 if unknown)
     */
    public IncorrectResultSizeDataAccessException(int expectedSize, int actualSize) {
        // For example, expected 1 and actual 2 give "Incorrect result size: expected 1, actual 2".
        super("Incorrect result size: expected " + expectedSize + ", actual " + actualSize);
        this.expectedSize = expectedSize;
        this.actualSize = actualSize;
    }

    /**
     * Create a new IncorrectResultSizeDataAccessException.
     * @param msg the detail message
     * @param expectedSize the expected result size
     */
    public IncorrectResultSizeDataAccessException(String msg, int expectedSize) {
        // The caller's message is used as is, and the sizes are not added to it.
        super(msg);
        this.expectedSize = expectedSize;
        this.actualSize = -1;
    }

    /**
     * Create a new IncorrectResultSizeDataAccessException.
     * @param msg the detail message
     * @param expectedSize the expected result size
     * @param actualSize the actual result size (or -1 if unknown)
     */
    public IncorrectResultSizeDataAccessException(String msg, int expectedSize, int actualSize) {
        super(msg);
        this.expectedSize = expectedSize;
        this.actualSize = actualSize;
    }


    /**
     * Return the expected result size.
     */
    public int getExpectedSize() {
        return this.expectedSize;
    }

    /**
     * Return the actual result size, or -1 if unknown.
     */
    public int getActualSize() {
        // Returns -1 when the exception was built by a constructor that takes no actual size.
        return this.actualSize;
    }

}
