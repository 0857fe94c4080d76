// Stand-in for Lingver (com.yariksoffice:lingver), which no registry serves. Written from this app's
// callers.
package com.yariksoffice.lingver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

/**
 * Keeps the app in a chosen language: setLocale stores the locale in SharedPreferences, makes it
 * the default, and applies it to the given context, the application and every activity created
 * afterwards. init applies the stored locale (or the default given) at app start.
 */
public final class Lingver {

    private static final String PREFERENCES_NAME = "lingver_preferences";
    private static final String KEY_LANGUAGE = "language_key";

    private static Lingver instance;

    private Locale locale;
    private Application application;

    private Lingver() {
    }

    public static synchronized Lingver getInstance() {
        if (instance == null) {
            instance = new Lingver();
        }
        return instance;
    }

    /**
     * Applies the stored locale, or {@code defaultLanguage} (a language tag such as "en") when none
     * is stored.
     */
    public static Lingver init(Application application, String defaultLanguage) {
        Lingver lingver = getInstance();
        String stored = preferences(application).getString(KEY_LANGUAGE, null);
        Locale start = Locale.forLanguageTag(stored != null ? stored : defaultLanguage);
        lingver.locale = start;
        lingver.watch(application);
        Locale.setDefault(start);
        apply(application, start);
        return lingver;
    }

    /**
     * Stores {@code locale} and switches the app to it. Screens already shown keep their text until
     * they are created again.
     */
    public void setLocale(Context context, Locale locale) {
        this.locale = locale;
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
        Locale.setDefault(locale);
        apply(context, locale);
        Context appContext = context.getApplicationContext();
        if (appContext != null && appContext != context) {
            apply(appContext, locale);
        }
        if (appContext instanceof Application) {
            watch((Application) appContext);
        }
    }

    private static SharedPreferences preferences(Context context) {
        Context appContext = context.getApplicationContext();
        return (appContext != null ? appContext : context)
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Once per application: applies the locale to each activity as it is created and to the
     * application after configuration changes (which reset it to the device language).
     */
    private void watch(final Application app) {
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (locale != null) {
                    apply(activity, locale);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        app.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (locale != null) {
                    Locale.setDefault(locale);
                    apply(app, locale);
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }
}
