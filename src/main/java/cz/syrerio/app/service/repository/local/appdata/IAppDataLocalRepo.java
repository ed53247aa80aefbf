/*
 * Local AppData storage keyed by app code: an existence check, a read as an Observable, and a
 * write.
 */
package cz.syrerio.app.service.repository.local.appdata;

import cz.syrerio.app.service.model.appdata.AppData;

import io.reactivex.Observable;

public interface IAppDataLocalRepo {
    boolean appDataExist(int appCode);
    Observable<AppData> getAppData(int appCode);
    void addAppData(AppData appData);
}
