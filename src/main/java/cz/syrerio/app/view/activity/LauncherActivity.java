package cz.syrerio.app.view.activity;

import android.os.Bundle;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * Starts the app set in the launcher resources: directly for one language, else through the
 * language choice.
 */
public class LauncherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Items are "LANGUAGE:app code", e.g. "CS:1".
        ArrayList<AppLanguage> apps = new ArrayList<>();
        for (String item : getResources().getStringArray(R.array.app_languages)) {
            String[] parts = item.split(":");
            apps.add(new AppLanguage(Integer.parseInt(parts[1]), Language.valueOf(parts[0])));
        }

        if (apps.size() == 1) {
            startApp(getResources().getInteger(R.integer.app_code), apps.get(0).getLanguage());
        } else {
            chooseApp(apps);
        }
    }
}
