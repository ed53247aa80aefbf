/*
 * Base for image screens: it sets up a title-less toolbar that is hidden with a fullscreen window
 * in landscape, adds a share item to the options menu, and turns a resource path into an
 * ACTION_SEND chooser. Choosing the share item calls the subclass's shareImageImpl. The subclass
 * can then pass a path to shareImage, which picks a plain-text link, a FileProvider stream or a
 * content URI depending on the path's form.
 */
package cz.syrerio.app.view.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.R;
import cz.syrerio.app.utils.ColorUtils;

import java.io.File;

import timber.log.Timber;

/**
 * <h1>Base themed activity with toolbar fit for image activities.</h1>
 */
public abstract class ThemedImageActivity extends ThemedActivity
{
    /**
     * Assigned only in initToolbar, so getToolbar returns null until that has run.
     */
    private Toolbar mToolbar;

    /**
     * Treats the toolbar Up arrow as Back; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_image_detail, menu);

        // Icons are tinted with the theme's header colour, parsed from the theme's string value.
        setToolbarIconMenuColor(ColorUtils.parseColor(mTheme.getHeaderColor()));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the share item is handled here; every other item goes to the superclass.
        if(item.getItemId() == R.id.menu_share_image) {
            shareImageImpl();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Get toolbar.
     *
     * @return toolbar
     */
    @Override
    public Toolbar getToolbar()
    {
        return mToolbar;
    }

    /**
     * Init toolbar with empty title; in landscape the toolbar is hidden and the window goes fullscreen.
     */
    protected void initToolbar()
    {
        // Must run after the content view holding R.id.toolbar is set; otherwise findViewById
        // returns null and setTitle throws.
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        int endPadding = (int) getResources().getDimension(R.dimen.toolbar_container_shrink_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, endPadding, 0);

        // Both branches set visibility and the fullscreen flag explicitly, so an activity
        // recreated after rotation ends in the state that matches its orientation.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getToolbar().setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getToolbar().setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Invoked when the share menu item is chosen; the subclass decides which image path is shared.
     */
    public abstract void shareImageImpl();

    protected void shareImage(String resourcePath)
    {
        // Any exception from building or starting the share intent is logged, not passed to the
        // caller; for example, FileProvider.getUriForFile rejects a file outside its configured
        // paths.
        try {
            share(resourcePath);
        }
        catch(Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Share image.
     */
    private void share(String resourcePath)
    {
        // A web URL is shared as plain text only if it also contains a slash; a bare host with no
        // slash falls through to the later branches.
        if(Patterns.WEB_URL.matcher(resourcePath).matches() && resourcePath.contains("/")) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_TEXT, resourcePath);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
        }
        else if(resourcePath.startsWith("internal:")) {

            // Strips the 9-character "internal:" prefix, so "internal:/data/a.jpg" becomes the
            // file "/data/a.jpg", which is exposed through the app's FileProvider authority.
            File imageFile = new File(resourcePath.substring(9));
            Uri uri = FileProvider.getUriForFile(this, SyrerioApp.getInstance().getFileProviderAuthority(), imageFile);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        }
        else {
            Uri uri = Uri.parse("content://" + SyrerioApp.getInstance()
                                                        .getApplicationId() + "/" + resourcePath);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        }
    }

}
