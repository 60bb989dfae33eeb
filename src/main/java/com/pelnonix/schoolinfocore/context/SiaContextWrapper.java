package com.pelnonix.schoolinfocore.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.Locale;

/**
 * Gives an activity a context whose resources use the language the user chose in the app, not
 * the device's. Used from attachBaseContext, before any resource is read.
 */
public class SiaContextWrapper extends ContextWrapper {

    public SiaContextWrapper(Context base) {
        super(base);
    }

    /**
     * languageGTranCode is the saved translation code ("es", "zh-CN", "hmn"); LanguageModel maps it
     * to the Android locale ("es", "zh", "lo"). Without a code, or with one the app doesn't offer,
     * the context keeps the device language.
     */
    public static ContextWrapper wrap(Context context, String languageGTranCode) {
        if (StringUtils.isNullOrEmpty(languageGTranCode)) {
            return new SiaContextWrapper(context);
        }

        String androidLanguageCode = LanguageModel.getAndroidCodeByGTranCode(context, languageGTranCode);
        if (StringUtils.isNullOrEmpty(androidLanguageCode)) {
            return new SiaContextWrapper(context);
        }

        Locale locale = new Locale(androidLanguageCode);
        // Formatting done without a context (String.format, dates) follows the same language.
        Locale.setDefault(locale);

        // Setting the locale also sets the layout direction, so Arabic or Hebrew read right to
        // left.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }

        return new SiaContextWrapper(context.createConfigurationContext(configuration));
    }
}
