package im.xinda.youdu.sdk.lib.xutils.db.sqlite;

/**
 * SQLite column types; toString gives the name used in CREATE TABLE.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
