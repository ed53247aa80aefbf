/*
 * Declares the Room database that holds app configuration rows and SeniorPasBranches rows, with
 * Converters applied to their non-primitive fields. LocalDB_Impl supplies the concrete class, and
 * each accessor returns the DAO for one entity.
 */
package cz.syrerio.app.service.repository.local;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.custom.SeniorPasBranches;
import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao;

/**
 * Version 14 must match the version given to RoomOpenHelper.Delegate in LocalDB_Impl. Changing
 * either entity's fields changes the expected schema.
 */
@Database(entities = {AppData.class, SeniorPasBranches.class}, version = 14)
@TypeConverters(Converters.class)
public abstract class LocalDB extends RoomDatabase {

    public abstract AppDataDao appDataDao();

    public abstract SeniorPasBranchesDao seniorPasBranchesDao();
}
