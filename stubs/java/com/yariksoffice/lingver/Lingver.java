// Stand-in for the Lingver library (com.github.YarikSOffice:lingver, not served by the registry).
// Here setLocale switches the JVM's default locale and the resource configuration of the given context and
// of its application, so screens started afterwards load strings of that language. No init() is needed.
package com.yariksoffice.lingver;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class Lingver {

    private static final Lingver INSTANCE = new Lingver();

    private Lingver() {
    }

    public static Lingver getInstance() {
        return INSTANCE;
    }

    public void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
