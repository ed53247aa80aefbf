/*
 * Common parent for activities, providing dialog helpers, navigation helpers and link opening.
 * Each dialog helper builds a SyrerioDialogFragment, shows it under one fixed tag and returns it
 * so the caller can attach a button listener. The startApp overloads converge on one that sets the
 * locale through Lingver and records install and language in SharedPreferencesManager. That
 * overload then launches LoadingActivity with the app code, a first-run flag and hook values from
 * getAppSettings, getIntroClass and getCustomFragmentClassMap, which subclasses may override. The
 * start helpers copy this activity's intent extras into the new intent.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.yariksoffice.lingver.Lingver;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.AppSettings;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.CustomTabs;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.URLUtils;
import cz.syrerio.app.view.activity.ChooseLanguageActivity;
import cz.syrerio.app.view.activity.LoadingActivity;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Extended {@link AppCompatActivity} with methods related to {@link SyrerioDialogFragment}.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Every dialog from these helpers is added under this same tag.
     */
    private static final String DIALOG_TAG = "fragment_dialog";

    /**
     * Show {@link SyrerioDialogFragment#newInstance(String, String)} dialog with given resources.
     *
     * @param title            Title resource
     * @param message          Message resource
     * @return SyrerioDialogFragment instance
     */
    public SyrerioDialogFragment showAlertDialog(@StringRes int title, @StringRes int message) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(getString(title), getString(message));
        showDialog(fm, dialog);
        return dialog;
    }

    /**
     * Show SyrerioDialogFragment dialog with given texts.
     *
     * @param title            Title String
     * @param message          Message String
     * @return SyrerioDialogFragment instance
     */
    public SyrerioDialogFragment showAlertDialog(String title, String message) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(title, message);
        showDialog(fm, dialog);
        return dialog;
    }

    /**
     * Show SyrerioDialogFragment dialog with given message.
     *
     * @param message          Message String
     * @return SyrerioDialogFragment instance
     */
    public SyrerioDialogFragment showAlertDialog(String message) {
        FragmentManager fm = getSupportFragmentManager();
        SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(null, message);
        showDialog(fm, dialog);
        return dialog;
    }

    /**
     * Show SyrerioDialogFragment with input text.
     *
     * @param title Title resource
     * @param hint Input hint
     * @param inputType Input type
     * @return SyrerioDialogFragment instance
     */
    public SyrerioDialogFragment showInputAlertDialog(@StringRes int title, int hint, int inputType) {
        FragmentManager fm = getSupportFragmentManager();
        // The message is null and the hint resource is resolved to text; the caller reads the
        // entered value through the button listener.
        SyrerioDialogFragment dialog = SyrerioDialogFragment.newInstance(getString(title), null, getString(hint), inputType);
        showDialog(fm, dialog);
        return dialog;
    }

    private void showDialog(FragmentManager fm, SyrerioDialogFragment dialog) {
        // show commits a fragment transaction, which throws IllegalStateException once state has
        // been saved. Such exceptions are swallowed, so the dialog is silently not shown while the
        // caller still receives the instance.
        try {
            dialog.show(fm, DIALOG_TAG);
        } catch (Exception ignore) {
        }
    }

    protected void startApp(int appCode) {
        // With no language given, CS is used and the app is not restarted from a fresh task.
        startApp(appCode, Language.CS);
    }

    protected void startApp(int appCode, Language appLang) {
        startApp(appCode, appLang, false);
    }

    protected void startApp(int appCode, Language appLang, boolean startFromRoot) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        boolean installAdded = prefs.getInstallAdded();
        int prevAppCode = prefs.getAppCode();
        // The flag is 0 only when no install was recorded and no app code is stored (-1). For
        // example, a first launch with false and -1 gives 0, while any later launch gives -1.
        int iAmNew = (installAdded || prevAppCode != -1) ? -1 : 0;

        // The enum name is lowercased, so CS becomes the locale tag "cs".
        Lingver.getInstance().setLocale(this, appLang.toString().toLowerCase(Locale.getDefault()));
        // The install is marked only after the first-run check above has read the previous state.
        prefs.setInstallAdded();
        prefs.setAppLanguage(appLang);

        startLoadingActivity(appCode, iAmNew, startFromRoot);
    }

    protected void chooseApp(ArrayList<AppLanguage> apps) {
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(this);
        prefs.setMultiLanguage(apps);

        // An app code of -1 means none was chosen yet, so the chooser opens and this activity
        // finishes. Otherwise the stored app restarts with the stored language, using "CS" as the
        // fallback argument.
        if (prefs.getAppCode() == -1) {
            startChooseLanguageActivity(apps, true);
        } else {
            startApp(prefs.getAppCode(), prefs.getAppLanguage("CS"));
        }
    }

    protected AppSettings getAppSettings() {
        return new AppSettings();
    }

    protected void startChooseLanguageActivity(ArrayList<AppLanguage> appLanguages, boolean finish) {
        Intent intent = new Intent(BaseActivity.this, ChooseLanguageActivity.class);
        // The list is passed as a JSON string under "apps" rather than as a parcelable extra.
        intent.putExtra("apps", new Gson().toJson(appLanguages, ArrayList.class));
        startActivity(intent);

        if (finish) {
            finish();
        }
    }

    protected void startMainActivity() {
        startCustomActivity(MainActivity.class);
    }

    protected void startCustomActivity(Class<?> newActivityClass) {
        Intent intent = new Intent(BaseActivity.this, newActivityClass);
        // FORWARD_RESULT hands this activity's result target to the new one. The incoming extras
        // are copied across, and this activity finishes after a fade.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtras(getIntent());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * These hooks return null by default; a null intro class is still put into the loading intent,
     * whereas a null fragment map is left out.
     */
    protected Class<?> getIntroClass() {
        return null;
    }

    protected HashMap<String, Class<? extends BaseCustomFragment>> getCustomFragmentClassMap() {
        return null;
    }

    protected void openLink(String link) {
        openLink(link, false, null);
    }

    protected void openLink(String link, boolean customTab, String toolbarColorHex) {
        // A null or empty link is ignored without any message.
        if (link == null || link.equals("")) return;

        // When URLUtils returns no usable URL, a short toast reports the error instead.
        String url = URLUtils.getValidUrl(link);

        if (url != null) {
            if (customTab) {
                // The toolbar color is parsed from its hex string with ColorUtils before the
                // custom tab opens.
                CustomTabs.openUrl(this, url, ColorUtils.parseColor(toolbarColorHex));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } else {
            Toasty.info(BaseActivity.this, getString(R.string.open_url_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void startLoadingActivity(int appCode, int iAmNew, boolean startFromRoot) {
        Intent intent = new Intent(BaseActivity.this, LoadingActivity.class);
        intent.putExtra("app_code", appCode);
        intent.putExtra("i_am_new", iAmNew);
        intent.putExtra("is_tester", false);
        intent.putExtra("app_settings", getAppSettings());
        intent.putExtra("intro_class", getIntroClass());
        HashMap<String, Class<? extends BaseCustomFragment>> customMap = getCustomFragmentClassMap();
        if (customMap != null) {
            intent.putExtra("custom_fragment_class_map", customMap);
        }
        // putExtras runs after the explicit extras, so incoming extras with the same keys, such as
        // app_code, overwrite them.
        intent.putExtras(getIntent());

        if (startFromRoot) {
            // setFlags replaces any earlier flags, and NEW_TASK with CLEAR_TASK empties the back
            // stack so LoadingActivity becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
        finish();
    }
}
