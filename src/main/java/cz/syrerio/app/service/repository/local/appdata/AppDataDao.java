/*
 * Room access to the app_data table: stores one AppData and loads it by id.
 */
package cz.syrerio.app.service.repository.local.appdata;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.appdata.AppData;

@Dao
public interface AppDataDao {

    /**
     * An existing row with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(AppData appData);

    @Query("SELECT * FROM app_data WHERE id = :appCode")
    AppData get(int appCode);
}
