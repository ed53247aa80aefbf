/*
 * Hosts SettingsFragment under a toolbar styled by the Theme passed in the intent. onCreate reads
 * that theme and applies it through ThemedActivity.setActivityTheme. It then hides the logo, shows
 * a settings title and places the fragment. The fragment reports a language change request back
 * through onChangeLanguageClick. Back and up navigation both end with a fast fade.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.SettingsFragment;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Settings activity.
 */
public class SettingsActivity extends ThemedActivity implements SettingsFragment.SettingsListener {
    /**
     * Returned by getToolbar, so every ThemedActivity toolbar setter works on it; it must be
     * assigned before setActivityTheme runs.
     */
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        // getDimension returns pixels as a float, and the cast truncates it. The end padding
        // stands in for the space a menu would take.
        int toolbarMarginEnd = (int) getResources().getDimension(R.dimen.toolbar_container_without_menu_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, toolbarMarginEnd, 0);
        setSupportActionBar(mToolbar);

        // Retrieve data from Intent -----------------------------------------------------------------------------------
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // If the extra is absent, mTheme is null and setActivityTheme skips styling, while the
            // title below is still set.
            mTheme = (Theme) data.getSerializable(EXTRA_THEME);
            setActivityTheme(mTheme);
            // Passing null takes setToolbarImage's else branch, which hides the logo.
            setToolbarImage(null);
            setToolbarTitle(getString(R.string.settings));

            // replace drops any fragment already in the container before adding a fresh one built
            // with the theme.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, SettingsFragment.newInstance(mTheme))
                    .commit();
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back path, so both get the fade transition and true marks the
        // event handled.
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.settings_container);
    }

    @Override
    public void onChangeLanguageClick() {
        // With no stored language list nothing happens; false keeps this activity on the back
        // stack beneath the chooser.
        ArrayList<AppLanguage> appLanguages = SharedPreferencesManager.getInstance(this).getAppLanguages();
        if (appLanguages != null) {
            startChooseLanguageActivity(appLanguages, false);
        }
    }
}
