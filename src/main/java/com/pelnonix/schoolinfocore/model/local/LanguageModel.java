/*
 * Builds the fixed list of languages the user can choose from, each with a display name loaded
 * from string resources. Each language also carries two codes: a gTran abbreviation and the code
 * used for the Android locale. The two static lookups take a gTran code and search a freshly built
 * list each time, so they need a Context. Each item is shown as its name alone in a list cell.
 */
package com.pelnonix.schoolinfocore.model.local;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.SimpleListItem;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

public class LanguageModel extends SimpleListItem implements ISiaCellModel {

    /**
     * Usually matches androidLanguageCode, but Chinese ("zh-CN" to "zh") and Hmong are the
     * exceptions in the list.
     */
    private String gTranAbbreviation;
    private String androidLanguageCode;

    public String getGTranAbbreviation() {
        return gTranAbbreviation;
    }

    public String getAndroidLanguageCode() {
        return androidLanguageCode;
    }

    @Override
    @NonNull
    public String toString() {
        // Uses the name inherited from SimpleListItem and returns "" instead of null, so display
        // code never gets a null value.
        return name == null ? "" : name;
    }

    public LanguageModel(String name, String gTranAbbreviation, String androidLanguageCode) {
        // Every language gets id 0 from the parent class, so the id does not tell languages apart.
        // Only the codes do that.
        super(0, name);
        this.gTranAbbreviation = gTranAbbreviation;
        this.androidLanguageCode = androidLanguageCode;
    }

    public static List<LanguageModel> getAvailableLanguages(Context context) {
        // Builds a new list of 37 entries on every call, starting with English, Spanish and
        // French. Display names come from the Context, so they follow the current resource locale.
        List<LanguageModel> languages = new ArrayList<>();
        languages.add(new LanguageModel(context.getString(R.string.English), "en", "en"));
        languages.add(new LanguageModel(context.getString(R.string.Spanish_Latin_America), "es", "es"));
        languages.add(new LanguageModel(context.getString(R.string.French_Canada), "fr", "fr"));
        languages.add(new LanguageModel(context.getString(R.string.Afrikaans), "af", "af"));
        languages.add(new LanguageModel(context.getString(R.string.Albanian), "sq", "sq"));
        languages.add(new LanguageModel(context.getString(R.string.Arabic), "ar", "ar"));
        languages.add(new LanguageModel(context.getString(R.string.Bengali), "bn", "bn"));
        languages.add(new LanguageModel(context.getString(R.string.Chinese), "zh-CN", "zh"));
        languages.add(new LanguageModel(context.getString(R.string.Dutch), "nl", "nl"));
        languages.add(new LanguageModel(context.getString(R.string.Filipino), "tl", "tl"));
        languages.add(new LanguageModel(context.getString(R.string.German), "de", "de"));
        languages.add(new LanguageModel(context.getString(R.string.Haitian_Creole), "ht", "ht"));
        languages.add(new LanguageModel(context.getString(R.string.Hebrew), "iw", "iw"));
        languages.add(new LanguageModel(context.getString(R.string.Hindi), "hi", "hi"));
        languages.add(new LanguageModel(context.getString(R.string.Hmong), "hmn", "lo")); // Hmong maps to the Lao Android locale
        languages.add(new LanguageModel(context.getString(R.string.Hungarian), "hu", "hu"));
        languages.add(new LanguageModel(context.getString(R.string.Italian), "it", "it"));
        languages.add(new LanguageModel(context.getString(R.string.Japanese), "ja", "ja"));
        languages.add(new LanguageModel(context.getString(R.string.Korean), "ko", "ko"));
        languages.add(new LanguageModel(context.getString(R.string.Malay), "ms", "ms"));
        languages.add(new LanguageModel(context.getString(R.string.Marathi), "mr", "mr"));
        languages.add(new LanguageModel(context.getString(R.string.Nepali), "ne", "ne"));
        languages.add(new LanguageModel(context.getString(R.string.Persian), "fa", "fa"));
        languages.add(new LanguageModel(context.getString(R.string.Polish), "pl", "pl"));
        languages.add(new LanguageModel(context.getString(R.string.Portuguese), "pt", "pt"));
        languages.add(new LanguageModel(context.getString(R.string.Punjabi), "pa", "pa"));
        languages.add(new LanguageModel(context.getString(R.string.Russian), "ru", "ru"));
        languages.add(new LanguageModel(context.getString(R.string.Sesotho), "st", "st"));
        languages.add(new LanguageModel(context.getString(R.string.Slovak), "sk", "sk"));
        languages.add(new LanguageModel(context.getString(R.string.Somali), "so", "so"));
        languages.add(new LanguageModel(context.getString(R.string.Swahili), "sw", "sw"));
        languages.add(new LanguageModel(context.getString(R.string.Tamil), "ta", "ta"));
        languages.add(new LanguageModel(context.getString(R.string.Telugu), "te", "te"));
        languages.add(new LanguageModel(context.getString(R.string.Turkish), "tr", "tr"));
        languages.add(new LanguageModel(context.getString(R.string.Urdu), "ur", "ur"));
        languages.add(new LanguageModel(context.getString(R.string.Vietnamese), "vi", "vi"));
        languages.add(new LanguageModel(context.getString(R.string.Zulu), "zu", "zu"));
        return languages;
    }

    /**
     * Matches only the gTran abbreviation, exactly and case-sensitively. For example, "zh-CN"
     * gives "zh", while "zh" gives null because no entry has that abbreviation. A null or unknown
     * code also returns null.
     */
    public static String getAndroidCodeByGTranCode(Context context, String gTranCode) {
        if (gTranCode == null) return null;
        for (LanguageModel language : getAvailableLanguages(context)) {
            if (gTranCode.equals(language.getGTranAbbreviation()))
                return language.getAndroidLanguageCode();
        }
        return null;
    }

    /**
     * Uses the same matching as getAndroidCodeByGTranCode, returning true instead of the Android
     * code. A null code returns false.
     */
    public static boolean isSupported(Context context, String gTranCode) {
        if (gTranCode == null) return false;
        for (LanguageModel language : getAvailableLanguages(context)) {
            if (gTranCode.equals(language.getGTranAbbreviation()))
                return true;
        }
        return false;
    }

    @Override
    public void bindToSIACell(SiaCell cell) {
        // Shows only the language name in the body text. The codes are not displayed.
        cell.setBodyText(name, 1);
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Always returns true, so every language passes any filter.
        return true;
    }
}
