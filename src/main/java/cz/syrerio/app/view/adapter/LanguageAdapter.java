/*
 * Shows one round flag per available language and marks the selected one with a colour overlay. A
 * tap on a flag passes that item's AppLanguage to the listener registered through
 * setOnLanguageClickListener. The adapter does not itself change the selection.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Language;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<AppLanguage>
{
    /**
     * Set only in the constructor, so a new selection needs a new adapter.
     */
    private Language                mSelectedLanguage;
    private OnLanguageClickListener mOnLanguageClickListener;

    public LanguageAdapter(Context context, ArrayList<AppLanguage> languages, Language selectedLanguage)
    {
        super(context, 0, languages);

        mSelectedLanguage = selectedLanguage;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent)
    {
        AppLanguage appLanguage = getItem(position);

        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.item_language, parent, false);
        }

        ImageView languageImage = view.findViewById(R.id.item_language_image);

        if(appLanguage != null) {
            // The overlay is set or cleared on every bind, because a reused view may still carry
            // the filter from another language. Languages are compared by identity, which works
            // because Language is an enum.
            if(appLanguage.getLanguage() == mSelectedLanguage) {
                int color = ContextCompat.getColor(getContext(), R.color.language_selected_overlay);
                languageImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                languageImage.clearColorFilter();
            }

            languageImage.setImageResource(getLanguageFlag(appLanguage.getLanguage()));
            // The listener is read when the tap happens, so a listener set after the list is drawn
            // still receives clicks, and taps before one is set are ignored.
            languageImage.setOnClickListener(v -> {
                if(mOnLanguageClickListener != null) {
                    mOnLanguageClickListener.onClick(appLanguage);
                }
            });
        }

        return view;
    }

    /**
     * Maps each listed language to its flag drawable; any other language gets resource id 0.
     */
    private int getLanguageFlag(Language language)
    {
        switch(language) {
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

    /**
     * Set listener for click on one of the selectable languages.
     *
     * @param listener on language click listener
     */
    public void setOnLanguageClickListener(OnLanguageClickListener listener)
    {
        mOnLanguageClickListener = listener;
    }

    public interface OnLanguageClickListener
    {
        void onClick(AppLanguage appLanguage);
    }
}
