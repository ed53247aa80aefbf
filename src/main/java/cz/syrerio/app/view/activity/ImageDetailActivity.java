package cz.syrerio.app.view.activity;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.view.activity.base.ThemedImageActivity;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Full-screen zoomable view of one image: a URL such as "file:///data/.../files/a.jpg" (from an
 * article or a page) or a bare asset path such as "img/a.png" (from a QR code).
 */
public class ImageDetailActivity extends ThemedImageActivity {

    public static final String EXTRA_IMAGE = "image";

    private String mImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_detail);
        initToolbar();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTheme = (Theme) extras.getSerializable(EXTRA_THEME);
            setActivityTheme(mTheme);
            mImage = extras.getString(EXTRA_IMAGE);
            setImage(findViewById(R.id.image_detail));
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public View getContent() {
        return findViewById(R.id.image_detail);
    }

    /**
     * Files are shared through the FileProvider ("internal:" branch), assets by their path.
     */
    @Override
    public void shareImageImpl() {
        Uri uri = Uri.parse(mImage);
        shareImage("file".equals(uri.getScheme()) ? "internal:" + uri.getPath() : mImage);
    }

    private void setImage(PhotoView imageView) {
        // Anything with a scheme is loaded by Picasso; a bare path is an asset.
        if (mImage.contains("://")) {
            Picasso.get()
                    .load(mImage)
                    .into(imageView);
        } else {
            try (InputStream inStream = getAssets().open(mImage)) {
                imageView.setImageDrawable(Drawable.createFromStream(inStream, mImage));
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }
}
