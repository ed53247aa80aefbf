/*
 * Shows one Section full-screen. It reads the theme and a serialized Section from the intent
 * extras, then applies the theme. It picks a page, program or my-program fragment by the section's
 * type string and puts it in the page container. For sections flagged as favourites it shows a
 * like button that adds or removes the section id in the stored favourite set, tints its icon, and
 * can show a toast. Without extras the activity finishes at once.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.like.LikeButton;
import com.like.OnLikeListener;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.utils.page.ArticlesHelper;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.MyProgramFragment;
import cz.syrerio.app.view.fragment.PageFragment;
import cz.syrerio.app.view.fragment.ProgramFragment;

import es.dmoral.toasty.Toasty;

import java.util.Set;

import timber.log.Timber;

public class ArticlePageActivity extends ThemedActivity {

    public static final String EXTRA_SECTION = "section";

    private Toolbar mToolbar;
    private FrameLayout mFavoritesHolder;
    private LikeButton mFavorites;
    private ImageView mFavoritesIcon;
    private Set<String> mFavoriteArticleIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_page);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        int padding = (int) getResources().getDimension(R.dimen.toolbar_container_without_menu_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, padding, 0);
        setSupportActionBar(mToolbar);

        mFavoritesHolder = findViewById(R.id.favorites_holder);
        mFavorites = findViewById(R.id.favorites);
        mFavoritesIcon = mFavorites.findViewById(R.id.icon);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // mTheme is inherited from ThemedActivity; it is set here before the fragment
            // factories and showFavorites read it.
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            Section section = (Section) extras.getSerializable(EXTRA_SECTION);
            if (section != null) {
                // For sections without the favourites flag the holder's visibility is left as the
                // layout defines it.
                if (section.getFavorites()) {
                    showFavorites(mTheme, section);
                }
                // An unknown type is only logged: no fragment is added and the activity stays open
                // with an empty container.
                switch (section.getType()) {
                    case "page":
                        setPageFragment(section);
                        break;
                    case "program":
                        setProgramFragment(section);
                        break;
                    case "myProgram":
                        setMyProgramFragment(section);
                        break;
                    default:
                        Timber.e("Unknown Article type: %s", section.getType());
                }
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves exactly like Back, including the fade; true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.article_page_container);
    }

    private void setPageFragment(Section section) {
        PageFragment pageFragment = PageFragment.newInstance(section, mTheme);
        setFragment(pageFragment);
    }

    private void setProgramFragment(Section section) {
        ProgramFragment programFragment = ProgramFragment.newInstance(section, mTheme);
        setFragment(programFragment);
    }

    private void setMyProgramFragment(Section section) {
        MyProgramFragment fragment = MyProgramFragment.newInstance(section, mTheme);
        setFragment(fragment);
    }

    /**
     * Because onCreate calls this on every creation, a recreated activity replaces any restored
     * fragment with a fresh one; the commit runs asynchronously.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.article_page_container, fragment);
        fragmentTransaction.commit();
    }

    private void showFavorites(Theme theme, Section section) {
        mFavoriteArticleIds = SharedPreferencesManager.getInstance(this).getFavoriteArticleIds();
        mFavoritesHolder.setVisibility(View.VISIBLE);
        // colorOn comes from the theme; colorOff uses the light icon colour on a dark header and
        // the dark one otherwise, so the unliked icon contrasts with the toolbar.
        int colorOn = ColorUtils.parseColor(theme.getFavoritesColor());
        int colorOff = ColorUtils.isColorDark(ColorUtils.parseColor(theme.getHeaderColor())) ?
                ContextCompat.getColor(this, R.color.toolbar_icon_light) : ContextCompat.getColor(this, R.color.toolbar_icon_dark);
        mFavorites.setExplodingDotColorsInt(colorOn, colorOn);
        // The initial liked state comes from whether the section id, as a string, is in the stored
        // favourite set.
        if (mFavoriteArticleIds.contains(String.valueOf(section.getId()))) {
            mFavorites.setLiked(true);
            mFavoritesIcon.setColorFilter(colorOn);
        } else {
            mFavorites.setLiked(false);
            mFavoritesIcon.setColorFilter(colorOff);
        }
        mFavorites.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                mFavoritesIcon.setColorFilter(colorOn);
                // The returned set replaces the cached one so the field matches what was stored.
                mFavoriteArticleIds = SharedPreferencesManager.getInstance(ArticlePageActivity.this).addFavoriteArticleId(section.getId());
                // The toast appears only when the theme defines a favourites type, and uses the
                // singular label with the section name.
                if (theme.getFavoritesType() != null) {
                    String favoritesTypeText = ArticlesHelper.getFavoritesTypeText(ArticlePageActivity.this, theme.getFavoritesType(), false);
                    Toasty.info(ArticlePageActivity.this, getString(R.string.article_add_to_fav, favoritesTypeText, section.getName()), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                mFavoritesIcon.setColorFilter(colorOff);
                // Mirrors liked: resets the tint, removes the id and caches the returned set.
                mFavoriteArticleIds = SharedPreferencesManager.getInstance(ArticlePageActivity.this).removeFavoriteArticleId(section.getId());
                if (theme.getFavoritesType() != null) {
                    String favoritesTypeText = ArticlesHelper.getFavoritesTypeText(ArticlePageActivity.this, theme.getFavoritesType(), false);
                    Toasty.info(ArticlePageActivity.this, getString(R.string.article_remove_from_fav, favoritesTypeText, section.getName()), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
