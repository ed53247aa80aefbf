/*
 * Contract for caching Senior Pas branch lists per region id: reads come back as an RxJava
 * Observable, and writes are synchronous.
 */
package cz.syrerio.app.service.repository.local.seniorpas;

import cz.syrerio.app.service.model.custom.SeniorPasBranches;

import io.reactivex.Observable;

public interface ISeniorPasBranchesLocalRepo {
    Observable<SeniorPasBranches> getSeniorPasBranches(int regionId);
    void setSeniorPasBranches(int regionId, SeniorPasBranches seniorPasBranches);
}
