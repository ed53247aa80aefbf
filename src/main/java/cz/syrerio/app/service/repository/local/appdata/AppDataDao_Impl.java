/*
 * Stores and loads a single AppData record in the app_data SQLite table through a RoomDatabase.
 * The constructor builds one insertion adapter whose bind step copies every AppData getter into
 * statement positions 1 to 37. It writes booleans as 1 or 0 and turns the list and object fields
 * into text through static Converters methods, and insert runs that adapter inside a transaction.
 * get reverses the mapping: it selects by id, finds each column index by name and rebuilds the
 * object field by field with the matching Converters parsers. It returns null when no row matches,
 * which the local repository uses as its existence test.
 */
package cz.syrerio.app.service.repository.local.appdata;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataDao_Impl implements AppDataDao {
  // Database used by every query and transaction in this class; it is passed in by the caller, and
  // this class never opens or closes it.
  private final RoomDatabase __db;

  // Created once in the constructor and reused for each insert, so the SQL text and bind logic are
  // set up a single time per instance.
  private final EntityInsertionAdapter<AppData> __insertionAdapterOfAppData;

  // Both fields are final and set here, so an instance can serve insert and get as soon as
  // construction finishes; the adapter is tied to the same database that queries use.
  public AppDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppData = new EntityInsertionAdapter<AppData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a write that conflicts on a unique or primary key constraint
        // delete the old row and store the new one, so inserting a record again overwrites it
        // instead of throwing. The column order listed here fixes the meaning of each bind index
        // used in bind below.
        return "INSERT OR REPLACE INTO `app_data` (`id`,`name`,`menuType`,`headerColor`,`headerTextColor`,`menuColor`,`menuTextColor`,`contentColor`,`contentTextColor`,`bgImage`,`menuHeaderImage`,`logo`,`onlyLogo`,`loadingImage`,`vouchersUse`,`searchUse`,`photoReporterUse`,`photoReporterEmail`,`collapsingHeader`,`showAboutApp`,`showAdClose`,`adMobEnabled`,`androidAdUnitId`,`iosAdUnitId`,`loginUrls`,`customIntroPage`,`loginPage`,`loginMethods`,`loginText`,`loginColor`,`pinCode`,`favoritesType`,`favoritesColor`,`css`,`advertisement`,`banners`,`sections`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one AppData into the prepared statement. Indices are 1-based and must follow the
      // column list in createQuery exactly: adding, removing or reordering a column without
      // shifting every later index would write values into the wrong columns, with no error when
      // neighbouring columns share a type.
      @Override
      public void bind(SupportSQLiteStatement stmt, AppData value) {
        // id has no null branch, so it is always stored as an integer; get reads it back with
        // getInt into the first constructor argument.
        stmt.bindLong(1, value.getId());
        // Each nullable text field follows this pattern: a null getter result is written as SQL
        // NULL through bindNull, otherwise the string is bound. get mirrors it with isNull, so
        // null round-trips as null and not as an empty string.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // menuType, like id, is written with bindLong and no null check, matching how get reads it
        // with getInt.
        stmt.bindLong(3, value.getMenuType());
        if (value.getHeaderColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHeaderColor());
        }
        if (value.getHeaderTextColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHeaderTextColor());
        }
        if (value.getMenuColor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMenuColor());
        }
        if (value.getMenuTextColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMenuTextColor());
        }
        if (value.getContentColor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getContentColor());
        }
        if (value.getContentTextColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContentTextColor());
        }
        if (value.getBgImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBgImage());
        }
        if (value.getMenuHeaderImage() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMenuHeaderImage());
        }
        if (value.getLogo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLogo());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; get turns them back into
        // booleans with a nonzero test.
        _tmp = value.getOnlyLogo() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getLoadingImage() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLoadingImage());
        }
        final int _tmp_1;
        _tmp_1 = value.getVouchersUse() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getSearchUse() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getPhotoReporterUse() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        if (value.getPhotoReporterEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPhotoReporterEmail());
        }
        final int _tmp_4;
        _tmp_4 = value.getCollapsingHeader() ? 1 : 0;
        stmt.bindLong(19, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getShowAboutApp() ? 1 : 0;
        stmt.bindLong(20, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getShowAdClose() ? 1 : 0;
        stmt.bindLong(21, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getAdMobEnabled() ? 1 : 0;
        stmt.bindLong(22, _tmp_7);
        if (value.getAndroidAdUnitId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAndroidAdUnitId());
        }
        if (value.getIosAdUnitId() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getIosAdUnitId());
        }
        final String _tmp_8;
        // Lists and nested objects are turned into one string by the Converters methods before
        // binding. The converted result, not the original list, is null-checked, so whatever the
        // converter returns for its input decides whether the column holds NULL or text. get feeds
        // the stored text to the paired parser stringsFromString.
        _tmp_8 = Converters.stringFromStrings(value.getLoginUrls());
        if (_tmp_8 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_8);
        }
        if (value.getCustomIntroPage() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getCustomIntroPage());
        }
        final int _tmp_9;
        _tmp_9 = value.getLoginPage() ? 1 : 0;
        stmt.bindLong(27, _tmp_9);
        final String _tmp_10;
        _tmp_10 = Converters.stringFromStrings(value.getLoginMethods());
        if (_tmp_10 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_10);
        }
        if (value.getLoginText() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getLoginText());
        }
        if (value.getLoginColor() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getLoginColor());
        }
        if (value.getPinCode() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getPinCode());
        }
        if (value.getFavoritesType() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getFavoritesType());
        }
        if (value.getFavoritesColor() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getFavoritesColor());
        }
        if (value.getCss() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getCss());
        }
        final String _tmp_11;
        // The single advertisement and the banners list use separate Converters methods even
        // though both hold Advertisement data; get must read them back with
        // advertisementFromString and advertisementsFromString respectively, or the stored form
        // will not match the parser.
        _tmp_11 = Converters.stringFromAdvertisement(value.getAdvertisement());
        if (_tmp_11 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_11);
        }
        final String _tmp_12;
        _tmp_12 = Converters.stringFromAdvertisements(value.getBanners());
        if (_tmp_12 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_12);
        }
        final String _tmp_13;
        // sections is the last column, at index 37; a column appended to the list in createQuery
        // would take index 38 here.
        _tmp_13 = Converters.stringFromSections(value.getSections());
        if (_tmp_13 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_13);
        }
      }
    };
  }

  // Writes one record in its own transaction. If the adapter throws, setTransactionSuccessful is
  // skipped and endTransaction in the finally block rolls the write back, then the exception
  // reaches the caller.
  @Override
  public void insert(final AppData appData) {
    // Room rejects the call with an exception when it comes from a thread that is running a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter obtains its statement, runs bind with appData, executes the insert and
      // releases the statement.
      __insertionAdapterOfAppData.insert(appData);
      // Must come after the insert and before endTransaction; without it endTransaction discards
      // the write even when no error occurred.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up the record whose id equals appCode and returns it, or null when no row matches. It
  // runs synchronously on the calling thread; the local repository defers it by wrapping the call
  // in Observable.fromCallable and also calls it directly to test whether a record exists.
  @Override
  public AppData get(final int appCode) {
    final String _sql = "SELECT * FROM app_data WHERE id = ?";
    // acquire takes a pooled query object sized for one argument; release in the finally block
    // gives it back, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is at index 1, and appCode is bound as a long so it compares as an
    // integer against id.
    _statement.bindLong(_argIndex, appCode);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal; the cursor
    // stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name rather than by position because SELECT * returns
      // columns in table order. getColumnIndexOrThrow throws if a name is missing, so a table that
      // lacks any of these 37 columns fails here even when no row matches.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMenuType = CursorUtil.getColumnIndexOrThrow(_cursor, "menuType");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfHeaderTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColor");
      final int _cursorIndexOfMenuColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuColor");
      final int _cursorIndexOfMenuTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextColor");
      final int _cursorIndexOfContentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "contentColor");
      final int _cursorIndexOfContentTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextColor");
      final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
      final int _cursorIndexOfMenuHeaderImage = CursorUtil.getColumnIndexOrThrow(_cursor, "menuHeaderImage");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfOnlyLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "onlyLogo");
      final int _cursorIndexOfLoadingImage = CursorUtil.getColumnIndexOrThrow(_cursor, "loadingImage");
      final int _cursorIndexOfVouchersUse = CursorUtil.getColumnIndexOrThrow(_cursor, "vouchersUse");
      final int _cursorIndexOfSearchUse = CursorUtil.getColumnIndexOrThrow(_cursor, "searchUse");
      final int _cursorIndexOfPhotoReporterUse = CursorUtil.getColumnIndexOrThrow(_cursor, "photoReporterUse");
      final int _cursorIndexOfPhotoReporterEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "photoReporterEmail");
      final int _cursorIndexOfCollapsingHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "collapsingHeader");
      final int _cursorIndexOfShowAboutApp = CursorUtil.getColumnIndexOrThrow(_cursor, "showAboutApp");
      final int _cursorIndexOfShowAdClose = CursorUtil.getColumnIndexOrThrow(_cursor, "showAdClose");
      final int _cursorIndexOfAdMobEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "adMobEnabled");
      final int _cursorIndexOfAndroidAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidAdUnitId");
      final int _cursorIndexOfIosAdUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "iosAdUnitId");
      final int _cursorIndexOfLoginUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUrls");
      final int _cursorIndexOfCustomIntroPage = CursorUtil.getColumnIndexOrThrow(_cursor, "customIntroPage");
      final int _cursorIndexOfLoginPage = CursorUtil.getColumnIndexOrThrow(_cursor, "loginPage");
      final int _cursorIndexOfLoginMethods = CursorUtil.getColumnIndexOrThrow(_cursor, "loginMethods");
      final int _cursorIndexOfLoginText = CursorUtil.getColumnIndexOrThrow(_cursor, "loginText");
      final int _cursorIndexOfLoginColor = CursorUtil.getColumnIndexOrThrow(_cursor, "loginColor");
      final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
      final int _cursorIndexOfFavoritesType = CursorUtil.getColumnIndexOrThrow(_cursor, "favoritesType");
      final int _cursorIndexOfFavoritesColor = CursorUtil.getColumnIndexOrThrow(_cursor, "favoritesColor");
      final int _cursorIndexOfCss = CursorUtil.getColumnIndexOrThrow(_cursor, "css");
      final int _cursorIndexOfAdvertisement = CursorUtil.getColumnIndexOrThrow(_cursor, "advertisement");
      final int _cursorIndexOfBanners = CursorUtil.getColumnIndexOrThrow(_cursor, "banners");
      final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
      final AppData _result;
      // Only the first row is read and any further rows are ignored. With no match, moveToFirst
      // returns false and the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        // id and menuType are read with getInt directly, matching the null-free way bind writes
        // them.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpMenuType;
        _tmpMenuType = _cursor.getInt(_cursorIndexOfMenuType);
        final String _tmpHeaderColor;
        if (_cursor.isNull(_cursorIndexOfHeaderColor)) {
          _tmpHeaderColor = null;
        } else {
          _tmpHeaderColor = _cursor.getString(_cursorIndexOfHeaderColor);
        }
        final String _tmpHeaderTextColor;
        if (_cursor.isNull(_cursorIndexOfHeaderTextColor)) {
          _tmpHeaderTextColor = null;
        } else {
          _tmpHeaderTextColor = _cursor.getString(_cursorIndexOfHeaderTextColor);
        }
        final String _tmpMenuColor;
        if (_cursor.isNull(_cursorIndexOfMenuColor)) {
          _tmpMenuColor = null;
        } else {
          _tmpMenuColor = _cursor.getString(_cursorIndexOfMenuColor);
        }
        final String _tmpMenuTextColor;
        if (_cursor.isNull(_cursorIndexOfMenuTextColor)) {
          _tmpMenuTextColor = null;
        } else {
          _tmpMenuTextColor = _cursor.getString(_cursorIndexOfMenuTextColor);
        }
        final String _tmpContentColor;
        if (_cursor.isNull(_cursorIndexOfContentColor)) {
          _tmpContentColor = null;
        } else {
          _tmpContentColor = _cursor.getString(_cursorIndexOfContentColor);
        }
        final String _tmpContentTextColor;
        if (_cursor.isNull(_cursorIndexOfContentTextColor)) {
          _tmpContentTextColor = null;
        } else {
          _tmpContentTextColor = _cursor.getString(_cursorIndexOfContentTextColor);
        }
        final String _tmpBgImage;
        if (_cursor.isNull(_cursorIndexOfBgImage)) {
          _tmpBgImage = null;
        } else {
          _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
        }
        final String _tmpMenuHeaderImage;
        if (_cursor.isNull(_cursorIndexOfMenuHeaderImage)) {
          _tmpMenuHeaderImage = null;
        } else {
          _tmpMenuHeaderImage = _cursor.getString(_cursorIndexOfMenuHeaderImage);
        }
        final String _tmpLogo;
        if (_cursor.isNull(_cursorIndexOfLogo)) {
          _tmpLogo = null;
        } else {
          _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        }
        final boolean _tmpOnlyLogo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnlyLogo);
        // Any nonzero stored value yields true, so 1, 2 or -1 all read as true; only 0 reads as
        // false.
        _tmpOnlyLogo = _tmp != 0;
        final String _tmpLoadingImage;
        if (_cursor.isNull(_cursorIndexOfLoadingImage)) {
          _tmpLoadingImage = null;
        } else {
          _tmpLoadingImage = _cursor.getString(_cursorIndexOfLoadingImage);
        }
        final boolean _tmpVouchersUse;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVouchersUse);
        _tmpVouchersUse = _tmp_1 != 0;
        final boolean _tmpSearchUse;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSearchUse);
        _tmpSearchUse = _tmp_2 != 0;
        final boolean _tmpPhotoReporterUse;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfPhotoReporterUse);
        _tmpPhotoReporterUse = _tmp_3 != 0;
        final String _tmpPhotoReporterEmail;
        if (_cursor.isNull(_cursorIndexOfPhotoReporterEmail)) {
          _tmpPhotoReporterEmail = null;
        } else {
          _tmpPhotoReporterEmail = _cursor.getString(_cursorIndexOfPhotoReporterEmail);
        }
        final boolean _tmpCollapsingHeader;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfCollapsingHeader);
        _tmpCollapsingHeader = _tmp_4 != 0;
        final boolean _tmpShowAboutApp;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShowAboutApp);
        _tmpShowAboutApp = _tmp_5 != 0;
        final boolean _tmpShowAdClose;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowAdClose);
        _tmpShowAdClose = _tmp_6 != 0;
        final boolean _tmpAdMobEnabled;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAdMobEnabled);
        _tmpAdMobEnabled = _tmp_7 != 0;
        final String _tmpAndroidAdUnitId;
        if (_cursor.isNull(_cursorIndexOfAndroidAdUnitId)) {
          _tmpAndroidAdUnitId = null;
        } else {
          _tmpAndroidAdUnitId = _cursor.getString(_cursorIndexOfAndroidAdUnitId);
        }
        final String _tmpIosAdUnitId;
        if (_cursor.isNull(_cursorIndexOfIosAdUnitId)) {
          _tmpIosAdUnitId = null;
        } else {
          _tmpIosAdUnitId = _cursor.getString(_cursorIndexOfIosAdUnitId);
        }
        final ArrayList<String> _tmpLoginUrls;
        final String _tmp_8;
        // A NULL column is passed to the parser as null rather than skipped, so stringsFromString
        // decides what an absent list becomes.
        if (_cursor.isNull(_cursorIndexOfLoginUrls)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfLoginUrls);
        }
        _tmpLoginUrls = Converters.stringsFromString(_tmp_8);
        final String _tmpCustomIntroPage;
        if (_cursor.isNull(_cursorIndexOfCustomIntroPage)) {
          _tmpCustomIntroPage = null;
        } else {
          _tmpCustomIntroPage = _cursor.getString(_cursorIndexOfCustomIntroPage);
        }
        final boolean _tmpLoginPage;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfLoginPage);
        _tmpLoginPage = _tmp_9 != 0;
        final ArrayList<String> _tmpLoginMethods;
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLoginMethods)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLoginMethods);
        }
        _tmpLoginMethods = Converters.stringsFromString(_tmp_10);
        final String _tmpLoginText;
        if (_cursor.isNull(_cursorIndexOfLoginText)) {
          _tmpLoginText = null;
        } else {
          _tmpLoginText = _cursor.getString(_cursorIndexOfLoginText);
        }
        final String _tmpLoginColor;
        if (_cursor.isNull(_cursorIndexOfLoginColor)) {
          _tmpLoginColor = null;
        } else {
          _tmpLoginColor = _cursor.getString(_cursorIndexOfLoginColor);
        }
        final String _tmpPinCode;
        if (_cursor.isNull(_cursorIndexOfPinCode)) {
          _tmpPinCode = null;
        } else {
          _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode);
        }
        final String _tmpFavoritesType;
        if (_cursor.isNull(_cursorIndexOfFavoritesType)) {
          _tmpFavoritesType = null;
        } else {
          _tmpFavoritesType = _cursor.getString(_cursorIndexOfFavoritesType);
        }
        final String _tmpFavoritesColor;
        if (_cursor.isNull(_cursorIndexOfFavoritesColor)) {
          _tmpFavoritesColor = null;
        } else {
          _tmpFavoritesColor = _cursor.getString(_cursorIndexOfFavoritesColor);
        }
        final String _tmpCss;
        if (_cursor.isNull(_cursorIndexOfCss)) {
          _tmpCss = null;
        } else {
          _tmpCss = _cursor.getString(_cursorIndexOfCss);
        }
        final Advertisement _tmpAdvertisement;
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfAdvertisement)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfAdvertisement);
        }
        // Nested objects are rebuilt from the stored text by the Converters parser that pairs with
        // the converter used in bind.
        _tmpAdvertisement = Converters.advertisementFromString(_tmp_11);
        final ArrayList<Advertisement> _tmpBanners;
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfBanners)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfBanners);
        }
        _tmpBanners = Converters.advertisementsFromString(_tmp_12);
        final ArrayList<Section> _tmpSections;
        final String _tmp_13;
        if (_cursor.isNull(_cursorIndexOfSections)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getString(_cursorIndexOfSections);
        }
        _tmpSections = Converters.sectionsFromString(_tmp_13);
        // Constructor arguments are positional and follow the column order; swapping two arguments
        // of the same type, such as two colour strings, would compile and silently mix the fields.
        _result = new AppData(_tmpId,_tmpName,_tmpMenuType,_tmpHeaderColor,_tmpHeaderTextColor,_tmpMenuColor,_tmpMenuTextColor,_tmpContentColor,_tmpContentTextColor,_tmpBgImage,_tmpMenuHeaderImage,_tmpLogo,_tmpOnlyLogo,_tmpLoadingImage,_tmpVouchersUse,_tmpSearchUse,_tmpPhotoReporterUse,_tmpPhotoReporterEmail,_tmpCollapsingHeader,_tmpShowAboutApp,_tmpShowAdClose,_tmpAdMobEnabled,_tmpAndroidAdUnitId,_tmpIosAdUnitId,_tmpLoginUrls,_tmpCustomIntroPage,_tmpLoginPage,_tmpLoginMethods,_tmpLoginText,_tmpLoginColor,_tmpPinCode,_tmpFavoritesType,_tmpFavoritesColor,_tmpCss,_tmpAdvertisement,_tmpBanners,_tmpSections);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally means both happen on a normal
      // return, on the null result and when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, so no converter instances have to be supplied to the database; the
  // Converters methods used above are called statically.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
