/*
 * Prepares what the main screen shows from AppData: the theme, the drawer menu and the search
 * suggestions, and checks section pin codes against hashes kept in SharedPreferencesManager.
 * setTheme drives the menu: setAppTheme gives the view a Theme, an optional menu color and the
 * list from getDrawerItems. getDrawerItems builds each entry through getCustomPrimaryDrawerItem,
 * getCustomDividerDrawerItem and getMenuIcon, which loads and tints icons from the assets folder
 * icons/. The view is held until onDestroy clears it, and after that setTheme does nothing.
 */
package cz.syrerio.app.presenter;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.service.model.SearchSuggestionItem;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IMainView;
import cz.syrerio.app.view.drawer.CustomDividerDrawerItem;
import cz.syrerio.app.view.drawer.CustomPrimaryDrawerItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class MainPresenter {

    /**
     * Asset file names under icons/ for the fixed menu entries; ICON_ABOUT also serves as the
     * fallback when a section's own icon file is missing.
     */
    private static final String ICON_ABOUT = "ic_question_circle_o.png";
    private static final String ICON_SETTINGS = "ic_app_settings.png";
    private static final String ICON_VOUCHERS = "ic_voucher.png";
    /**
     * Synthetic drawer identifiers share the id space with real sections; the negative values keep
     * vouchers, settings and about apart from server section ids.
     */
    public static final int VOUCHERS_SECTION_ID = -10;
    public static final int SETTINGS_SECTION_ID = -9;
    public static final int ABOUT_SECTION_ID = -8;


    /**
     * Nulled by onDestroy, so every use goes through getView with a null check.
     */
    private IMainView mMainView;
    private SharedPreferencesManager mSharedPreferencesManager;
    private AssetManager mAssetManager;
    private AppData mAppData;

    public MainPresenter(IMainView view, SharedPreferencesManager sharedPreferencesManager, AssetManager assetManager, AppData appData) {
        mMainView = view;
        mSharedPreferencesManager = sharedPreferencesManager;
        mAssetManager = assetManager;
        mAppData = appData;
    }

    public void onDestroy() {
        mMainView = null;
    }

    public void setTheme() {
        setAppTheme(mAppData);
    }

    /**
     * Collects one suggestion per visible, named article in sections of type "articles", keeping
     * both section id and article id so a pick can open the right article. Section visibility and
     * region are not checked here, unlike in the drawer.
     */
    public ArrayList<SearchSuggestionItem> getSearchSuggestionItems() {
        ArrayList<SearchSuggestionItem> result = new ArrayList<>();

        for (Section section : mAppData.getSections()) {
            if (section.getType().equals("articles")) {
                for (Article article : section.getArticles()) {
                    String name = article.getName();
                    if (article.getVisibility() && !name.equals("")) {
                        result.add(new SearchSuggestionItem(section.getId(), article.getId(), name));
                    }
                }
            }
        }
        return result;
    }

    public boolean isSectionUnlocked(Section section) {
        String pinCodeHash = mSharedPreferencesManager.getSectionPinCodeHashes().get(section.getId());
        // A section with no pin code is always unlocked. Otherwise the stored value for its id
        // must equal the section's pin code exactly, so a section with pin "h1" opens only if "h1"
        // was saved through setSectionPinCodeHash; a different or missing value keeps it locked.
        return section.getPinCode() != null ? section.getPinCode().equals(pinCodeHash) : true;
    }

    public void setSectionPinCodeHash(int sectionId, String pinCodeHash) {
        mSharedPreferencesManager.addSectionPinCodeHash(sectionId, pinCodeHash);
    }


    /**
     * Order is theme, then menu color, then items. Only menu type 0 gets an explicit menu color;
     * other types keep whatever the theme sets.
     */
    private void setAppTheme(AppData appData) {
        if (getView() != null) {
            Theme theme = new Theme(appData);
            getView().setTheme(theme);
            if (appData.getMenuType() == 0) {
                getView().setMenuColor(ColorUtils.parseColor(appData.getMenuColor()));
            }
            getView().setMenuItems(getDrawerItems(appData));
        }
    }

    private List<IDrawerItem> getDrawerItems(AppData appData) {
        List<IDrawerItem> drawerItems = new ArrayList<>();
        ArrayList<Section> sections = appData.getSections();
        // Sorts the list returned by getSections in place, ascending by order, so drawer entries
        // follow the server's order values.
        Collections.sort(sections, (s1, s2) -> Integer.compare(s1.getOrder(), s2.getOrder()));

        int menuTextColor = ColorUtils.parseColor(appData.getMenuTextColor());

        SeniorPasData seniorPasData = mSharedPreferencesManager.getSeniorPasData();
        // Stays null when no SeniorPasData is saved; region-bound sections then never match below.
        Integer regionId = seniorPasData != null ? seniorPasData.getRegion() : null;

        for (Section section : sections) {
            // A section is shown when visible and either bound to no region or bound to the saved
            // region; with saved region 3, a section for region 3 shows and one for region 5 does
            // not.
            if (section.getVisibility() && ((section.getRegionId() == null) || (section.getRegionId().equals(regionId)))) {
                CustomPrimaryDrawerItem item = getCustomPrimaryDrawerItem(section.getId(), section.getName(), section.getColor(), menuTextColor, getMenuIcon(section.getIcon(), section.getColor(), menuTextColor));
                // gps sections and links opened externally are made non-selectable, so tapping
                // them leaves the current selection highlighted.
                if (section.getType().equals("gps") || (section.getType().equals("link") && section.getExternalLink())) {
                    item.withSelectable(false);
                }
                drawerItems.add(item);
                drawerItems.add(getCustomDividerDrawerItem(menuTextColor));
            }
        }

        // The vouchers, settings and about entries are appended only when at least one section
        // made it into the menu; an empty section list gives an empty drawer.
        if (drawerItems.size() > 0) {
            if (appData.getVouchersUse()) {
                drawerItems.add(getCustomPrimaryDrawerItem(VOUCHERS_SECTION_ID, SyrerioApp.getInstance().getString(R.string.vouchers), null, menuTextColor, getMenuIcon(ICON_VOUCHERS, null, menuTextColor)));
                drawerItems.add(getCustomDividerDrawerItem(menuTextColor));
            }
            // Settings is offered only in multi-language mode.
            if (mSharedPreferencesManager.isMultiLanguage()) {
                drawerItems.add(getCustomPrimaryDrawerItem(SETTINGS_SECTION_ID, SyrerioApp.getInstance().getString(R.string.settings), null, menuTextColor, getMenuIcon(ICON_SETTINGS, null, menuTextColor)).withSelectable(false));
                drawerItems.add(getCustomDividerDrawerItem(menuTextColor));
            }
            if (appData.getShowAboutApp()) {
                drawerItems.add(getCustomPrimaryDrawerItem(ABOUT_SECTION_ID, SyrerioApp.getInstance().getString(R.string.about), null, menuTextColor, getMenuIcon(ICON_ABOUT, null, menuTextColor)).withSelectable(false));
                drawerItems.add(getCustomDividerDrawerItem(menuTextColor));
            }
        }
        return drawerItems;
    }

    private CustomPrimaryDrawerItem getCustomPrimaryDrawerItem(int id, String name, String color, int menuTextColor, Drawable icon) {
        CustomPrimaryDrawerItem customPrimaryDrawerItem = new CustomPrimaryDrawerItem();
        // Menu type 1 uses a transparent selection background; other types use the
        // drawer_selected_background resource.
        if (mAppData.getMenuType() == 1) {
            customPrimaryDrawerItem.withSelectedColor(Color.parseColor("#00FFFFFF"));
        } else {
            customPrimaryDrawerItem.withSelectedColorRes(R.color.drawer_selected_background);
        }
        customPrimaryDrawerItem.withIdentifier(id).withName(name).withIcon(icon);
        // A section color makes the text bold and fixes it in both normal and selected states;
        // without one, the menu text color is used for both.
        if (color != null) {
            return customPrimaryDrawerItem.withTypeface(Typeface.DEFAULT_BOLD).withTextColor(ColorUtils.parseColor(color)).withSelectedTextColor(ColorUtils.parseColor(color));
        } else {
            return customPrimaryDrawerItem.withTextColor(menuTextColor).withSelectedTextColor(menuTextColor);
        }
    }

    private CustomDividerDrawerItem getCustomDividerDrawerItem(int menuTextColor) {
        // Menu type 1 gets null here instead of a divider; other types get a divider in the menu
        // text color at 20% alpha.
        return mAppData.getMenuType() == 1 ? null : new CustomDividerDrawerItem().withColor(ColorUtils.getColorWithAlpha(menuTextColor, 0.2f));
    }

    /**
     * Falls back to ICON_ABOUT when the asset is missing, and gives null on any other read error
     * or a failed fallback. FileNotFoundException must be caught before IOException because it is
     * a subclass.
     */
    private Drawable getMenuIcon(String icon, String color, int fallbackColor) {
        Drawable drawable;
        try {
            drawable = getIcon(icon, color, fallbackColor);
        } catch (FileNotFoundException e) {
            try {
                drawable = getIcon(ICON_ABOUT, color, fallbackColor);
            } catch (IOException e1) {
                drawable = null;
                Timber.e(e1);
            }
        } catch (IOException e2) {
            drawable = null;
            Timber.e(e2);
        }
        return drawable;
    }

    private Drawable getIcon(String icon, String color, int fallbackColor) throws IOException {
        Drawable drawable;
        try (InputStream inputStream = mAssetManager.open("icons/" + icon)) {
            drawable = Drawable.createFromStream(inputStream, null);
        }
        // SRC_IN keeps the icon's shape from its alpha but replaces all its color with the section
        // color, or the menu text color when the section has none.
        if (color != null) {
            drawable.setColorFilter(ColorUtils.parseColor(color), PorterDuff.Mode.SRC_IN);
        } else {
            drawable.setColorFilter(fallbackColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }


    private IMainView getView() {
        return mMainView;
    }


}
