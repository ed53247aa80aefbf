/*
 * Shared names for the local database and for its two tables.
 */
package cz.syrerio.app.service.repository.local;

public interface DBConstant {

    String DB_NAME = "database_app";

    String APP_DATA_TABLE_NAME = "app_data";
    String SENIOR_PAS_BRANCHES_TABLE_NAME = "senior_pas_branches";
}
