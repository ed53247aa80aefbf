/*
 * Shows a settings row with the round flag of the app language kept by SharedPreferencesManager,
 * next to the language label. Each bind reads the stored language again, so a rebind after the
 * setting changes shows the new flag. The image and text views are looked up by id in the bound
 * row, and each one is skipped when the layout lacks it.
 */
package cz.syrerio.app.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.SharedPreferencesManager;

public class CurrentLanguagePreference extends Preference {
    public CurrentLanguagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CurrentLanguagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CurrentLanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentLanguagePreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final Language language = SharedPreferencesManager.getInstance(getContext()).getAppLanguage("CS");

        ImageView languageImage = holder.itemView.findViewById(R.id.widget_current_language_image);
        TextView languageText = holder.itemView.findViewById(R.id.widget_current_language_text);

        // With no stored language, the image keeps whatever the layout gives it.
        if (language != null && languageImage != null) {
            languageImage.setImageResource(getLanguageImageRes(language));
        }

        if (languageText != null) {
            // The label is the fixed language string, not the name of the selected language.
            languageText.setText(R.string.language);
        }
    }

    /**
     * Maps each Language constant to its round flag drawable; a constant outside the seven listed
     * yields 0 rather than throwing.
     */
    private int getLanguageImageRes(Language language) {
        switch (language) {
            case CS:
                return R.drawable.flag_round_cz;
            case SK:
                return R.drawable.flag_round_sk;
            case EN:
                return R.drawable.flag_round_en;
            case RU:
                return R.drawable.flag_round_ru;
            case VI:
                return R.drawable.flag_round_vi;
            case PL:
                return R.drawable.flag_round_pl;
            case ES:
                return R.drawable.flag_round_es;
            default:
                return 0;
        }
    }
}
