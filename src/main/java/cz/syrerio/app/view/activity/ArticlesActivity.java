/*
 * Shows a single article from a section. It reads the theme, the parent Section and the Article
 * from the intent extras and applies the theme. It wraps the article in a new Section and hosts an
 * ArticlesFragment in the articles container. When either the section or the article extra is
 * missing, no fragment is added. Without extras the activity finishes.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Article;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.ArticlesFragment;

import timber.log.Timber;

public class ArticlesActivity extends ThemedActivity {

    public static final String EXTRA_SECTION = "section";
    public static final String EXTRA_ARTICLE = "article";
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        int padding = (int) getResources().getDimension(R.dimen.toolbar_container_without_menu_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, padding, 0);
        setSupportActionBar(mToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The theme is read under the literal key "theme"; mTheme is used later for the
            // fragment and its default image.
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            Section section = (Section) extras.getSerializable(EXTRA_SECTION);
            Article article = (Article) extras.getSerializable(EXTRA_ARTICLE);
            // Both extras are required; if either is missing the activity stays open with an empty
            // container.
            if (section != null && article != null) {
                setArticlesFragment(section, article);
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
        // Up behaves like Back, including the fade.
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.articles_container);
    }

    /**
     * Wraps the article in a new Section that reuses the parent's texts, images, videos and
     * programs lists, and keeps the parent's favourites and advertisement settings.
     */
    private void setArticlesFragment(Section section, Article article) {
        Section newSection = new Section(article,
                section.getShowHeader(),
                section.getTexts(),
                section.getImages(),
                section.getVideos(),
                section.getPrograms(),
                section.getFavorites(),
                section.getAdvertisement());

        ArticlesFragment articlesFragment = ArticlesFragment.newInstance(newSection, article, mTheme, -1);
        // Set after newInstance and before the commit, so it is in place before the fragment is
        // attached.
        articlesFragment.setDefaultArticleImage(mTheme.getLogo());
        setFragment(articlesFragment);
    }

    private void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace removes any fragment restored into the container after recreation.
        fragmentTransaction.replace(R.id.articles_container, fragment);
        fragmentTransaction.commit();
    }
}
