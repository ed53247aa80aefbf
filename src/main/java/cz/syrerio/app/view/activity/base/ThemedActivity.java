/*
 * Adds Theme-driven styling to BaseActivity for screens with a custom toolbar. onCreate lets
 * content lay out behind the status bar and gives the bar a fixed color. setActivityTheme then
 * colors the status bar, toolbar, title, subtitle, logo and content, picks a light or dark toolbar
 * style, and installs the toolbar as the action bar with up navigation. Subclasses supply the
 * views through getToolbar and getContent. The setters look up fixed child ids inside the toolbar,
 * so its layout needs toolbar_title, toolbar_sub_title and toolbar_logo.
 */
package cz.syrerio.app.view.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.custom.SeniorPasData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.IThemedView;

import java.io.File;

import timber.log.Timber;

/**
 * Extended BaseActivity with {@link Theme}.
 */
public abstract class ThemedActivity extends BaseActivity implements IThemedView {
    public static final String EXTRA_THEME = "theme";

    /**
     * Subclasses set this before calling setActivityTheme, for example from the EXTRA_THEME intent
     * extra.
     */
    protected Theme mTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar coloring needs Lollipop; on earlier versions the system default stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
        }
    }

    @Override
    public void setTheme(Theme theme) {
        // The header color reaches the status bar only for menu type 0; other types keep the
        // default status_bar color.
        if (theme.getMenuType() == 0) {
            setStatusBarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        }
        setToolbarColor(ColorUtils.parseColor(theme.getHeaderColor()));
        setToolbarTitleColor(ColorUtils.parseColor(theme.getHeaderTextColor()));
        setToolbarSubTitleColor(ColorUtils.parseColor(theme.getMenuColor()));
        // Both branches set the logo; the name is shown as the title only when the theme is not
        // logo-only.
        if (theme.getOnlyLogo()) {
            setToolbarImage(theme.getLogo());
        } else {
            setToolbarImage(theme.getLogo());
            setToolbarTitle(theme.getName());
        }
        setContentColor(ColorUtils.parseColor(theme.getContentColor()));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The header color is blended with the default status_bar color through
            // ColorUtils.mergeColors rather than applied directly.
            int mergedBackgroundColor = ColorUtils.mergeColors(color, ContextCompat.getColor(this, R.color.status_bar));
            getWindow().setStatusBarColor(mergedBackgroundColor);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setToolbarColor(int color) {
        getToolbar().setBackgroundColor(color);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setToolbarTitle(String title) {
        TextView titleView = getToolbar().findViewById(R.id.toolbar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setToolbarTitleColor(int color) {
        TextView title = getToolbar().findViewById(R.id.toolbar_title);
        title.setTextColor(color);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setToolbarSubTitleColor(int color) {
        TextView subTitle = getToolbar().findViewById(R.id.toolbar_sub_title);
        subTitle.setTextColor(color);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void setToolbarImage(String logo) {
        ImageView logoImg = getToolbar().findViewById(R.id.toolbar_logo);
        TextView subTitle = getToolbar().findViewById(R.id.toolbar_sub_title);
        if (logo != null) {
            // The logo is a file name inside internal storage. createFromPath returns null for an
            // unreadable file, which leaves the logo visible but blank.
            File image = new File(getFilesDir(), logo);
            Drawable toolbarLogo = Drawable.createFromPath(image.getPath());
            logoImg.setVisibility(View.VISIBLE);
            logoImg.setImageDrawable(toolbarLogo);

            SeniorPasData seniorPasData = SharedPreferencesManager.getInstance(this).getSeniorPasData();
            // The region name is shown only when SeniorPasData is stored; otherwise the subtitle's
            // visibility is left as it was.
            if (seniorPasData != null) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(seniorPasData.getRegionName());
            }
        } else {
            logoImg.setVisibility(View.GONE);
        }
    }

    abstract public Toolbar getToolbar();

    abstract public View getContent();

    @Override
    public void setContentColor(int contentColor) {
        getContent().setBackgroundColor(contentColor);
    }

    public void setActivityTheme(Theme theme) {
        if (theme != null) {
            setTheme(theme);
            setToolbarTheme(ColorUtils.parseColor(theme.getHeaderColor()));

            // Setting the support action bar here lets the up and home flags below take effect on
            // the themed toolbar.
            setSupportActionBar(getToolbar());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    public void setToolbarTheme(@ColorInt int color) {
            // A dark header gets the ActionBarDark style on the toolbar's context, and a light one
            // gets ActionBarLight.
            if (ColorUtils.isColorDark(color)) {
                getToolbar().getContext().setTheme(R.style.ActionBarDark);
            } else {
                getToolbar().getContext().setTheme(R.style.ActionBarLight);
            }
    }

    public void setToolbarIconMenuColor(@ColorInt int color){
            try {
                // Only the first menu item is recolored. An empty menu throws
                // IndexOutOfBoundsException, which is logged and otherwise ignored.
                MenuItem menuItem = getToolbar().getMenu().getItem(0);
                if (ColorUtils.isColorDark(color)) {
                    menuItem.setIcon(R.drawable.share_icon_light);
                } else {
                    menuItem.setIcon(R.drawable.share_icon_dark);
                }
            } catch (IndexOutOfBoundsException e) {
                Timber.e(e);
            }
    }
}
