/*
 * Shows the preferences from R.xml.preferences, coloured from a Theme passed in the arguments, and
 * forwards a tap on the change language preference to the host. onCreate reads the theme, and
 * onCreateView uses it for the background. The row listener also uses it, recolouring the icon,
 * title and current language views it finds by tag each time a row is attached. onAttach takes the
 * hosting context as a SettingsListener, so the host must implement that interface for the tap to
 * be forwarded.
 */
package cz.syrerio.app.view.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.internal.PreferenceImageView;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.utils.ColorUtils;

import timber.log.Timber;

public class SettingsFragment extends PreferenceFragmentCompat {
  private static final String ARG_THEME = "theme";

  private Theme mTheme;

  /**
   * Null when the host does not implement SettingsListener; a language tap is then consumed
   * without any call.
   */
  private SettingsListener mSettingsListener;

  public interface SettingsListener {
    void onChangeLanguageClick();
  }

  public static SettingsFragment newInstance(@NonNull Theme theme) {
    SettingsFragment fragment = new SettingsFragment();
    Bundle args = new Bundle();
    // The theme is stored in the arguments, so onCreate can read it back after the fragment is
    // recreated.
    args.putSerializable(ARG_THEME, theme);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    try {
      // A failed cast throws ClassCastException, which is caught and logged, and the listener
      // stays null.
      mSettingsListener = (SettingsListener) context;
    } catch (Exception e) {
      Timber.e(e);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mTheme = (Theme) getArguments().getSerializable(ARG_THEME);
    }
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.preferences, rootKey);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    if (view != null)
      view.setBackgroundColor(ColorUtils.parseColor(mTheme.getContentColor()));

    return view;
  }

  @NonNull
  @Override
  public RecyclerView onCreateRecyclerView(LayoutInflater inflater,
                                           ViewGroup parent,
                                           Bundle savedInstanceState) {
    RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
    // Rows are recycled, so the colours are applied on every attach rather than once.
    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
      @Override
      public void onChildViewAttachedToWindow(View view) {
        PreferenceImageView preferenceIcon = view.findViewWithTag("preference_image");
        TextView preferenceTitle = view.findViewWithTag("preference_title");
        TextView preferenceLanguage = view.findViewWithTag("preference_current_language");

        if (preferenceIcon != null) {
          // The icon is tinted with the content text colour at 0.75 alpha; SRC_ATOP keeps the
          // icon's own shape.
          preferenceIcon.setColorFilter(ColorUtils.getColorWithAlpha(ColorUtils.parseColor(mTheme.getContentTextColor()), 0.75f),
            PorterDuff.Mode.SRC_ATOP);
        }

        if (preferenceTitle != null) {
          preferenceTitle.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));
        }

        if (preferenceLanguage != null) {
          preferenceLanguage.setTextColor(ColorUtils.parseColor(mTheme.getContentTextColor()));
        }
      }

      @Override
      public void onChildViewDetachedFromWindow(View view) {
      }
    });

    return recyclerView;
  }

  @Override
  public boolean onPreferenceTreeClick(Preference preference) {
    String key = preference.getKey();

    if (key.equals(getString(R.string.preference_change_language_key))) {
      if (mSettingsListener != null) {
        mSettingsListener.onChangeLanguageClick();
      }

      // Returning true marks the tap as handled even without a listener; other keys return false
      // so the default handling runs.
      return true;
    }

    return false;
  }
}
