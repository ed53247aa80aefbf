/*
 * Local cache for per-region branch lists, built on the DAO. Writes stamp each entry with its
 * region id and a validTo date. Reads wrap the blocking DAO lookup in an Observable, so the query
 * runs only on subscription, on whatever scheduler the subscriber uses.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import cz.syrerio.app.service.model.custom.SeniorPasBranches;
import cz.syrerio.app.utils.DateHelper;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public class SeniorPasBranchesLocalRepo implements ISeniorPasBranchesLocalRepo {

    @NotNull
    private final SeniorPasBranchesDao seniorPasBranchesDao;

    public SeniorPasBranchesLocalRepo(@NotNull SeniorPasBranchesDao seniorPasBranchesDao) {
        this.seniorPasBranchesDao = seniorPasBranchesDao;
    }

    @NotNull
    @Override
    public Observable<SeniorPasBranches> getSeniorPasBranches(int regionId) {
        // When no row exists, get returns null. RxJava 2's fromCallable reports that null as an
        // error instead of completing empty.
        return Observable.fromCallable(() -> seniorPasBranchesDao.get(regionId));
    }

    @Override
    public void setSeniorPasBranches(int regionId, SeniorPasBranches seniorPasBranches) {
        // This mutates the caller's object: the region id becomes the row key, and validTo is set
        // to the start of the next day as computed by DateHelper.
        seniorPasBranches.setId(regionId);
        seniorPasBranches.setValidTo(DateHelper.getStartDateOfTheNextDay());
        seniorPasBranchesDao.insert(seniorPasBranches);
    }
}
