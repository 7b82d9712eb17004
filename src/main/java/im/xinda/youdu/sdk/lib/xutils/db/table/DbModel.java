package im.xinda.youdu.sdk.lib.xutils.db.table;

import java.util.HashMap;

/**
 * One result row as column name to text, for queries whose rows are no entity.
 */
public class DbModel {

    private final HashMap<String, String> dataMap = new HashMap<>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public String getString(String columnName) {
        return dataMap.get(columnName);
    }

    public int getInt(String columnName) {
        return (int) getLong(columnName);
    }

    /**
     * A stored real number such as "3.0" reads as its whole part.
     */
    public long getLong(String columnName) {
        String value = dataMap.get(columnName);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(value);
        }
    }

    public double getDouble(String columnName) {
        return Double.parseDouble(dataMap.get(columnName));
    }

    /**
     * Stored as 1 or 0; "true" also reads as true.
     */
    public boolean getBoolean(String columnName) {
        String value = dataMap.get(columnName);
        return "1".equals(value) || Boolean.parseBoolean(value);
    }

    /**
     * True when the column is absent, null or empty text.
     */
    public boolean isEmpty(String columnName) {
        String value = dataMap.get(columnName);
        return value == null || value.isEmpty();
    }

    public HashMap<String, String> getDataMap() {
        return dataMap;
    }
}
