/*
 * Room data access for PhbCheckRecord rows. The constructor builds an insert-or-replace adapter
 * and a delete-by-id adapter on the given database. insert writes all given records in one
 * transaction. queryByBatches builds an IN query with one placeholder per batch name, adds a buin
 * filter, and maps each cursor row back to a record with its id.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import im.xinda.youdu.sdk.datastructure.tables.PhbCheckRecord;
import im.xinda.youdu.sdk.room.antifraud.PhbCheckRecordDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PhbCheckRecordDaoImpl implements PhbCheckRecordDAO {
   private final RoomDatabase __db;

   private final EntityInsertionAdapter<PhbCheckRecord> __insertionAdapterOfPhbCheckRecord;

   private final EntityDeletionOrUpdateAdapter<PhbCheckRecord> __deletionAdapterOfPhbCheckRecord;

   public PhbCheckRecordDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfPhbCheckRecord = new EntityInsertionAdapter<PhbCheckRecord>(__db) {
         @Override
         protected String createQuery() {
            // nullif(?, 0) binds NULL instead of 0, so a record whose id is still 0 is inserted
            // with a NULL id. OR REPLACE overwrites a conflicting row instead of failing.
            return "INSERT OR REPLACE INTO `PhbCheckRecord` (`batch`,`buin`,`start_time_mills`,`end_time_mills`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, PhbCheckRecord entity) {
            // Indices are 1-based and follow the column order of the query. Android's bindString
            // rejects null, so batch must be non-null.
            stmt.bindString(1, entity.getBatch());
            stmt.bindLong(2, entity.getBuin());
            stmt.bindLong(3, entity.getStartTimeMills());
            stmt.bindLong(4, entity.getEndTimeMills());
            stmt.bindLong(5, entity.getId());
         }
      };
      this.__deletionAdapterOfPhbCheckRecord = new EntityDeletionOrUpdateAdapter<PhbCheckRecord>(__db) {
         @Override
         protected String createQuery() {
            return "DELETE FROM `PhbCheckRecord` WHERE `id` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement stmt, PhbCheckRecord entity) {
            stmt.bindLong(1, entity.getId());
         }
      };
   }

   @Override
   public void insert(final PhbCheckRecord... recs) {
      // Room throws here if called inside a suspending transaction, before any transaction is
      // opened.
      __db.assertNotSuspendingTransaction();
      __db.beginTransaction();
      try {
         // If any record fails, setTransactionSuccessful is skipped and endTransaction rolls back
         // the whole batch. An empty varargs call commits nothing.
         __insertionAdapterOfPhbCheckRecord.insert(recs);
         __db.setTransactionSuccessful();
      } finally {
         __db.endTransaction();
      }
   }

   @Override
   public List<PhbCheckRecord> queryByBatches(List<String> batches, long buin) {
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT * FROM PhbCheckRecord WHERE `batch` IN (");
      final int _inputSize = batches.size();
      // One ? per batch name. For example, [a, b] gives IN (?,?), and buin becomes argument 3. An
      // empty list gives IN (), which SQLite accepts and which matches no rows.
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(") AND buin = ");
      _stringBuilder.append("?");
      final String _sql = _stringBuilder.toString();
      final int _argCount = 1 + _inputSize;
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      int _argIndex = 1;
      for (String _item : batches) {
         _statement.bindString(_argIndex, _item);
         _argIndex++;
      }
      // Set explicitly so buin always binds to the last slot, size + 1, whatever the loop did.
      _argIndex = 1 + _inputSize;
      _statement.bindLong(_argIndex, buin);
      __db.assertNotSuspendingTransaction();
      // The cursor is not copied, so the finally block below must close it.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         final int _cursorIndexOfBatch = CursorUtil.getColumnIndexOrThrow(_cursor, "batch");
         final int _cursorIndexOfBuin = CursorUtil.getColumnIndexOrThrow(_cursor, "buin");
         final int _cursorIndexOfStartTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time_mills");
         final int _cursorIndexOfEndTimeMills = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time_mills");
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final List<PhbCheckRecord> _result = new ArrayList<PhbCheckRecord>(_cursor.getCount());
         while(_cursor.moveToNext()) {
            final PhbCheckRecord _item_1;
            final String _tmpBatch;
            _tmpBatch = _cursor.getString(_cursorIndexOfBatch);
            final long _tmpBuin;
            _tmpBuin = _cursor.getLong(_cursorIndexOfBuin);
            final long _tmpStartTimeMills;
            _tmpStartTimeMills = _cursor.getLong(_cursorIndexOfStartTimeMills);
            final long _tmpEndTimeMills;
            _tmpEndTimeMills = _cursor.getLong(_cursorIndexOfEndTimeMills);
            // The constructor takes only the four data columns, so the id is set afterwards.
            _item_1 = new PhbCheckRecord(_tmpBatch,_tmpBuin,_tmpStartTimeMills,_tmpEndTimeMills);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            _result.add(_item_1);
         }
         return _result;
      } finally {
         // Both run even if mapping a row throws. release returns the statement to Room's pool.
         _cursor.close();
         _statement.release();
      }
   }

   public static List<PhbCheckRecord> emptyRecords() {
      return Collections.emptyList();
   }
}
