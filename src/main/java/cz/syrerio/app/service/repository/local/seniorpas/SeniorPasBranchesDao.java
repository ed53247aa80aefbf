/*
 * Room DAO for the senior_pas_branches table, keyed by the id column, which holds the region id:
 * one write that replaces any conflicting row and one single-row lookup.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.syrerio.app.service.model.custom.SeniorPasBranches;

@Dao
public interface SeniorPasBranchesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SeniorPasBranches seniorPasBranches);

    /**
     * Returns null when no row has this id, rather than throwing.
     */
    @Query("SELECT * FROM senior_pas_branches WHERE id = :regionId")
    SeniorPasBranches get(int regionId);
}
