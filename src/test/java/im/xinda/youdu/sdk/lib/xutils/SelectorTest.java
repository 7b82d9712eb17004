package im.xinda.youdu.sdk.lib.xutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import im.xinda.youdu.sdk.datastructure.tables.KVInfo;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.Selector;
import im.xinda.youdu.sdk.lib.xutils.db.sqlite.SqlInfo;
import im.xinda.youdu.sdk.lib.xutils.db.table.TableInfo;

/**
 * The key-value table made from its entity class, queried by Selector with the values bound as
 * parameters and, for callers that take the text, written in as literals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectorTest {

    private static int count(SQLiteDatabase db, SqlInfo sql) {
        try (Cursor cursor = db.rawQuery(sql.getSql(), sql.getBindArgsAsStrArray())) {
            return cursor.getCount();
        }
    }

    @Test
    public void findsRowsByBoundAndLiteralValues() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL(TableInfo.get(KVInfo.class).getCreateTableSql());
        db.execSQL("INSERT INTO t_kv_info (name, key, value, version) VALUES (?, ?, ?, ?)", new Object[]{"org", "it's", "v1", 1});
        db.execSQL("INSERT INTO t_kv_info (name, key, value, version) VALUES (?, ?, ?, ?)", new Object[]{"org", "b", "v2", 2});
        db.execSQL("INSERT INTO t_kv_info (name, key, value, version) VALUES (?, ?, ?, ?)", new Object[]{"app", "c", null, 3});

        Selector quoted = Selector.from(KVInfo.class).where("name", "=", "org").and("key", "=", "it's");
        assertEquals(1, count(db, quoted.toSqlInfo()));
        assertEquals(1, count(db, new SqlInfo(quoted.toString())));

        Selector in = Selector.from(KVInfo.class).where("version", "in", Arrays.asList(2L, 3L)).and("value", "=", null);
        assertEquals(1, count(db, in.toSqlInfo()));
        assertEquals(1, count(db, new SqlInfo(in.toString())));

        Selector page = Selector.from(KVInfo.class, "t_kv_info").orderBy("version", true).limit(2).offset(1);
        try (Cursor cursor = db.rawQuery(page.toSqlInfo().getSql(), null)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("b", cursor.getString(cursor.getColumnIndex("key")));
        }
    }
}
