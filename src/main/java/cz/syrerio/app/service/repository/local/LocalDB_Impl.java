/*
 * Concrete LocalDB that creates, validates and clears the app_data and senior_pas_branches SQLite
 * tables. createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite helper
 * factory. That delegate creates the tables on a fresh install, drops them for a destructive
 * migration, and on open checks that the live columns match the entity definitions. Every hook
 * forwards to any registered RoomDatabase callbacks. The two DAOs are created lazily, at most once
 * per database instance, and the invalidation tracker watches both tables so observers of those
 * tables are notified of changes.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.appdata.AppDataDao_Impl;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalDB_Impl extends LocalDB {
  // volatile so that a DAO published inside the synchronized block is seen fully built by threads
  // that read it without locking.
  private volatile AppDataDao _appDataDao;

  private volatile SeniorPasBranchesDao _seniorPasBranchesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // On open, RoomOpenHelper compares the identity_hash stored in room_master_table with the hash
    // strings passed after this delegate, and rejects a database whose hash differs.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL columns are the primitive and required fields. The columns backed by
        // Converters (advertisement, banners, sections, and so on) are stored as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `app_data` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `menuType` INTEGER NOT NULL, `headerColor` TEXT, `headerTextColor` TEXT, `menuColor` TEXT, `menuTextColor` TEXT, `contentColor` TEXT, `contentTextColor` TEXT, `bgImage` TEXT, `menuHeaderImage` TEXT, `logo` TEXT, `onlyLogo` INTEGER NOT NULL, `loadingImage` TEXT, `vouchersUse` INTEGER NOT NULL, `searchUse` INTEGER NOT NULL, `photoReporterUse` INTEGER NOT NULL, `photoReporterEmail` TEXT, `collapsingHeader` INTEGER NOT NULL, `showAboutApp` INTEGER NOT NULL, `showAdClose` INTEGER NOT NULL, `adMobEnabled` INTEGER NOT NULL, `androidAdUnitId` TEXT, `iosAdUnitId` TEXT, `loginUrls` TEXT, `customIntroPage` TEXT, `loginPage` INTEGER NOT NULL, `loginMethods` TEXT, `loginText` TEXT, `loginColor` TEXT, `pinCode` TEXT, `favoritesType` TEXT, `favoritesColor` TEXT, `css` TEXT, `advertisement` TEXT, `banners` TEXT, `sections` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // validTo is a nullable INTEGER holding the epoch milliseconds produced by
        // Converters.fromDate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senior_pas_branches` (`id` INTEGER NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        // room_master_table holds a single row with id 42, whose identity_hash the open helper
        // checks on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps this row unique even if createAllTables runs on a database that
        // already has it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c84842a3305cafea6c72ff852c71b4e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the tables are dropped and then created again by
        // createAllTables, so their rows are lost.
        _db.execSQL("DROP TABLE IF EXISTS `app_data`");
        _db.execSQL("DROP TABLE IF EXISTS `senior_pas_branches`");
        // mCallbacks may be null when no callback was added to the database builder, hence the
        // guard before each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is first created, after createAllTables, so callbacks can seed
        // rows into the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is started, because the tracker
        // reads from this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity of 37 equals the number of app_data columns put below.
        final HashMap<String, TableInfo.Column> _columnsAppData = new HashMap<String, TableInfo.Column>(37);
        // The arguments are name, SQL type, NOT NULL, primary-key position (1 only for id, 0 for
        // the rest), and default value.
        _columnsAppData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuType", new TableInfo.Column("menuType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("headerColor", new TableInfo.Column("headerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("headerTextColor", new TableInfo.Column("headerTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuColor", new TableInfo.Column("menuColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuTextColor", new TableInfo.Column("menuTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("contentColor", new TableInfo.Column("contentColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("contentTextColor", new TableInfo.Column("contentTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("bgImage", new TableInfo.Column("bgImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuHeaderImage", new TableInfo.Column("menuHeaderImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("onlyLogo", new TableInfo.Column("onlyLogo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loadingImage", new TableInfo.Column("loadingImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("vouchersUse", new TableInfo.Column("vouchersUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("searchUse", new TableInfo.Column("searchUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("photoReporterUse", new TableInfo.Column("photoReporterUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("photoReporterEmail", new TableInfo.Column("photoReporterEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("collapsingHeader", new TableInfo.Column("collapsingHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("showAboutApp", new TableInfo.Column("showAboutApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("showAdClose", new TableInfo.Column("showAdClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("adMobEnabled", new TableInfo.Column("adMobEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("androidAdUnitId", new TableInfo.Column("androidAdUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("iosAdUnitId", new TableInfo.Column("iosAdUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginUrls", new TableInfo.Column("loginUrls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("customIntroPage", new TableInfo.Column("customIntroPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginPage", new TableInfo.Column("loginPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginMethods", new TableInfo.Column("loginMethods", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginText", new TableInfo.Column("loginText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginColor", new TableInfo.Column("loginColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("favoritesType", new TableInfo.Column("favoritesType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("favoritesColor", new TableInfo.Column("favoritesColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("css", new TableInfo.Column("css", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("advertisement", new TableInfo.Column("advertisement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("banners", new TableInfo.Column("banners", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sections is the only converter-backed column marked NOT NULL, matching the CREATE TABLE
        // statement above.
        _columnsAppData.put("sections", new TableInfo.Column("sections", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppData = new TableInfo("app_data", _columnsAppData, _foreignKeysAppData, _indicesAppData);
        // TableInfo.read inspects the live table, and equals compares columns, foreign keys and
        // indices with the expected definition.
        final TableInfo _existingAppData = TableInfo.read(_db, "app_data");
        if (! _infoAppData.equals(_existingAppData)) {
          // Returning false makes Room fail the open with this Expected/Found text. Because
          // app_data is checked first, an app_data mismatch hides any senior_pas_branches
          // mismatch.
          return new RoomOpenHelper.ValidationResult(false, "app_data(cz.syrerio.app.service.model.appdata.AppData).\n"
                  + " Expected:\n" + _infoAppData + "\n"
                  + " Found:\n" + _existingAppData);
        }
        final HashMap<String, TableInfo.Column> _columnsSeniorPasBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsSeniorPasBranches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeniorPasBranches = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeniorPasBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeniorPasBranches = new TableInfo("senior_pas_branches", _columnsSeniorPasBranches, _foreignKeysSeniorPasBranches, _indicesSeniorPasBranches);
        final TableInfo _existingSeniorPasBranches = TableInfo.read(_db, "senior_pas_branches");
        if (! _infoSeniorPasBranches.equals(_existingSeniorPasBranches)) {
          return new RoomOpenHelper.ValidationResult(false, "senior_pas_branches(cz.syrerio.app.service.model.custom.SeniorPasBranches).\n"
                  + " Expected:\n" + _infoSeniorPasBranches + "\n"
                  + " Found:\n" + _existingSeniorPasBranches);
        }
        // Both tables matched, so the database can be used.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6c84842a3305cafea6c72ff852c71b4e", "c8d29e8b95c3f93aab589e1bcea34ae1");
    // The database file name comes from the builder configuration, not from DBConstant directly.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory supplied in the configuration decides which SQLite implementation is
    // used; this method only passes it the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps, because there are no FTS shadow tables and no views to track.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are tracked. A table added later must also be listed here for
    // observers of it to be notified.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_data","senior_pas_branches");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETE statements run in one transaction, so either both tables are emptied or
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `app_data`");
      _db.execSQL("DELETE FROM `senior_pas_branches`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in the finally block, even if a DELETE failed, to shrink the
      // file after clearing.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside an open transaction, so it is skipped when a caller's outer
      // transaction is still active.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO is mapped to the converter classes it needs, so Room can check that those
    // converters are available.
    _typeConvertersMap.put(AppDataDao.class, AppDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeniorPasBranchesDao.class, SeniorPasBranchesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AppDataDao appDataDao() {
    // Fast path: once the DAO exists, it is returned without taking the lock.
    if (_appDataDao != null) {
      return _appDataDao;
    } else {
      // Locks on the database instance, which is the same lock the other DAO accessor uses.
      synchronized(this) {
        // The second null check stops two threads that both passed the first check from building
        // two DAO instances.
        if(_appDataDao == null) {
          _appDataDao = new AppDataDao_Impl(this);
        }
        return _appDataDao;
      }
    }
  }

  @Override
  public SeniorPasBranchesDao seniorPasBranchesDao() {
    if (_seniorPasBranchesDao != null) {
      return _seniorPasBranchesDao;
    } else {
      synchronized(this) {
        // Same double-checked creation as appDataDao, so each database holds at most one
        // SeniorPasBranchesDao_Impl.
        if(_seniorPasBranchesDao == null) {
          _seniorPasBranchesDao = new SeniorPasBranchesDao_Impl(this);
        }
        return _seniorPasBranchesDao;
      }
    }
  }
}
