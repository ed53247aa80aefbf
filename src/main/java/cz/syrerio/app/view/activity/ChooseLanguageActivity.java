/*
 * Shows the languages passed in the launching Intent as a grid, and a tap starts the app for that
 * language through startApp.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.adapter.LanguageAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lets the user pick one of the app's languages; the pick starts that language's app anew.
 */
public class ChooseLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        // "apps" is the JSON of an ArrayList<AppLanguage> (BaseActivity.startChooseLanguageActivity).
        Type type = new TypeToken<ArrayList<AppLanguage>>() {
        }.getType();
        // Gson returns null when the extra is missing, so the adapter then gets a null list.
        ArrayList<AppLanguage> apps = new Gson().fromJson(getIntent().getStringExtra("apps"), type);

        // The saved app language, or "CS" when none is saved, is passed to the adapter together
        // with the list.
        LanguageAdapter adapter = new LanguageAdapter(this, apps,
                SharedPreferencesManager.getInstance(this).getAppLanguage("CS"));
        // A tap hands the entry's own app code and language to startApp, so picking a language
        // switches to that language's app.
        adapter.setOnLanguageClickListener(appLanguage ->
                startApp(appLanguage.getAppCode(), appLanguage.getLanguage(), true));

        GridView languages = findViewById(R.id.choose_language_grid);
        languages.setAdapter(adapter);
    }
}
