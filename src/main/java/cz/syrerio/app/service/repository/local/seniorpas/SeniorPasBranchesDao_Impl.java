/*
 * Implements the DAO against a RoomDatabase. insert writes one row through an insertion adapter
 * built once in the constructor, and get reads at most one row by id. Both directions convert the
 * branch list to and from a string column and the date to and from a long column through
 * Converters. Those conversions must stay symmetric, or rows written here will not read back as
 * the same values.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.syrerio.app.service.model.custom.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.SeniorPasBranches;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SeniorPasBranchesDao_Impl implements SeniorPasBranchesDao {
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement text and the bind logic, and is reused for every insert
  // call.
  private final EntityInsertionAdapter<SeniorPasBranches> __insertionAdapterOfSeniorPasBranches;

  public SeniorPasBranchesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSeniorPasBranches = new EntityInsertionAdapter<SeniorPasBranches>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 3 below; adding a column means changing
        // this list, bind, and the reads in get together.
        return "INSERT OR REPLACE INTO `senior_pas_branches` (`id`,`branches`,`validTo`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeniorPasBranches value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // A null result from the converter is bound as SQL NULL, because bindString is not called
        // with null.
        _tmp = Converters.stringFromSeniorPasBranchList(value.getBranches());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Long _tmp_1;
        // The date is stored as a Long; a null from fromDate leaves the column NULL.
        _tmp_1 = Converters.fromDate(value.getValidTo());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(final SeniorPasBranches seniorPasBranches) {
    // The insert runs inside a transaction. If it throws before setTransactionSuccessful,
    // endTransaction rolls it back, so a failed bind writes no partial row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeniorPasBranches.insert(seniorPasBranches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SeniorPasBranches get(final int regionId) {
    final String _sql = "SELECT * FROM senior_pas_branches WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, regionId);
    __db.assertNotSuspendingTransaction();
    // The trailing null passes no cancellation signal, so the query runs to completion on the
    // calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of SELECT * does not matter; a missing column
      // throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBranches = CursorUtil.getColumnIndexOrThrow(_cursor, "branches");
      final int _cursorIndexOfValidTo = CursorUtil.getColumnIndexOrThrow(_cursor, "validTo");
      final SeniorPasBranches _result;
      // Only the first row is read. An empty result returns null, which callers of get must
      // handle.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final ArrayList<SeniorPasBranch> _tmpBranches;
        final String _tmp;
        // A NULL column reaches the converter as null, and the converter's handling of null
        // decides the branch list.
        if (_cursor.isNull(_cursorIndexOfBranches)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBranches);
        }
        _tmpBranches = Converters.seniorPasBranchListFromString(_tmp);
        final Date _tmpValidTo;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidTo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidTo);
        }
        _tmpValidTo = Converters.toDate(_tmp_1);
        _result = new SeniorPasBranches(_tmpId,_tmpBranches,_tmpValidTo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if a converter throws, so the cursor is closed and the pooled query is released
      // on every path.
      _cursor.close();
      _statement.release();
    }
  }

  // The empty list means no extra converter classes are required for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
