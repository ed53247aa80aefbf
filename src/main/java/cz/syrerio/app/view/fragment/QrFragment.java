/*
 * Shows a section's text in a WebView above a continuous camera QR scanner, and turns recognised
 * codes into actions. onCreateView loads the text and prepares the scanner, then either asks for
 * the camera permission or starts decoding; onRequestPermissionsResult starts decoding once the
 * permission is granted. Each decoded code goes to mBarcodeCallback. It drops repeats and checks
 * the code's prefix against mQrActions. One second later it opens the bundled asset named after
 * the openImage: prefix in an image detail screen. The callback and its delayed task share
 * mLastDecodedText, which blocks the same code until the task clears it.
 */
package cz.syrerio.app.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;

import cz.syrerio.app.R;
import cz.syrerio.app.parser.ContentParser;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.appdata.Text;
import cz.syrerio.app.view.activity.ImageDetailActivity;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class QrFragment extends BaseFragment {

  /**
   * Marks an image code, and the text after it is used as an asset path: "openImage:img/a.png"
   * opens "img/a.png".
   */
  private static final String QR_ACTION_OPEN_IMAGE = "openImage:";

  private static final int REQUEST_CAMERA = 0;

  /**
   * Prefixes that hasValidAction accepts; a code that starts with none of them is only logged.
   */
  private ArrayList<String> mQrActions = new ArrayList<String>() {{
    add(QR_ACTION_OPEN_IMAGE);
  }};

  private DecoratedBarcodeView mBarcodeView;
  private ProgressBar mBarcodeProgress;

  /**
   * For a valid code the delayed task clears this; for an invalid code it stays set, so the same
   * bad code is logged once until a different code is scanned.
   */
  private String mLastDecodedText;

  public static QrFragment newInstance(@NonNull Section section, @NonNull Theme theme) {
    QrFragment fragment = new QrFragment();
    return (QrFragment) initFragment(fragment, section, theme);
  }

  private BarcodeCallback mBarcodeCallback = new BarcodeCallback() {
    @Override
    public void barcodeResult(BarcodeResult result) {
      // Continuous decoding reports one code on many frames, and this equality check drops those
      // repeats.
      if (result.getText() == null || result.getText().equals(mLastDecodedText)) return;

      mLastDecodedText = result.getText();

      if (hasValidAction(mLastDecodedText)) {
        // Each delayed task keeps its own code, so a second code scanned within the second does
        // not replace the first one's.
        String qrCode = mLastDecodedText;
        // The progress bar stays visible for the one-second delay before the action runs.
        mBarcodeProgress.setAlpha(1.0f);

        Handler handler = new Handler();
        handler.postDelayed(() -> {
          mBarcodeProgress.setAlpha(0.0f);
          // Clearing this lets the same code trigger its action again after this run.
          mLastDecodedText = null;

          if (qrCode.startsWith(QR_ACTION_OPEN_IMAGE)) {
            // The prefix is 10 characters long, so substring(10) keeps only the path.
            startImageDetailActivity(qrCode.substring(QR_ACTION_OPEN_IMAGE.length()));
          }
        }, 1000);

      } else {
        Timber.d("Bad QR Code: %s", mLastDecodedText);
      }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_qr, container, false);
    setHeader(view);

    WebView webTextView = view.findViewById(R.id.qr_text);
    mBarcodeView = view.findViewById(R.id.qr_barcode_view);
    mBarcodeProgress = view.findViewById(R.id.qr_barcode_progress);

    // File access lets the page load files from the files directory that setText uses as the base
    // URL.
    webTextView.getSettings().setAllowFileAccess(true);
    webTextView.getSettings().setJavaScriptEnabled(true);

    setText(webTextView);

    disableLaser(mBarcodeView);
    mBarcodeView.setStatusText("");
    mBarcodeView.resume();

    // With no context, both this check and the one in startDecodeQrCode are skipped, and decoding
    // starts.
    if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    } else {
      startDecodeQrCode();
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    mBarcodeView.resume();
  }

  @Override
  public void onPause() {
    super.onPause();

    mBarcodeView.pause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case REQUEST_CAMERA:
        // An empty grantResults, as when the request is cancelled, counts as denied and shows the
        // toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startDecodeQrCode();
        } else {
          if (getContext() != null)
            Toasty.info(getContext(), getString(R.string.qr_camera_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }
  }

  @VisibleForTesting
  @Override
  protected int getContentResId() {
    return R.id.qr_content;
  }

  private void setText(@NonNull WebView textWebView) {
    int sectionId = getSection().getId();
    Text sectionText = null;

    // There is no break, so when several texts match, the last one in the list is used.
    for (Text text : getSection().getTexts()) {
      if (text == null) continue;

      // Only a text with article id 0 and this section's id qualifies as the section text.
      if (text.getArticleId() == 0 && text.getSectionId() == sectionId) {
        sectionText = text;
      }
    }

    if (sectionText == null || sectionText.getContent() == null) {
      textWebView.setVisibility(View.GONE);
      return;
    }

    ContentParser contentParser = new ContentParser(getTheme(), sectionText.getContent());
    String parsedContent = contentParser.parse();

    String baseUrl = null;

    if (getContext() != null) {
      // Relative paths in the parsed HTML resolve against the app's files directory; without a
      // context the base URL stays null.
      baseUrl = "file://" + getContext().getFilesDir().getAbsolutePath() + "/";
    }

    textWebView.loadDataWithBaseURL(baseUrl, parsedContent, "text/html", "utf-8", "");
  }

  private void startDecodeQrCode() {
    // The camera permission is checked again here because this runs both from onCreateView and
    // after the permission result.
    if (getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      return;
    }

    mBarcodeView.decodeContinuous(mBarcodeCallback);
  }

  private void disableLaser(@NonNull DecoratedBarcodeView barcodeView) {
    /** Disable laser */
    try {
      // Reflection replaces the viewfinder's SCANNER_ALPHA array with a single 0 entry; if the
      // field is missing or not accessible, the stack trace is printed and the viewfinder keeps
      // its default.
      Field field = ViewfinderView.class.getDeclaredField("SCANNER_ALPHA");
      field.setAccessible(true);

      field.set(barcodeView.getViewFinder(), new int[1]);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  private void startImageDetailActivity(@NonNull String imageLocalPath) {
    if (getContext() == null) return;

    // The path is resolved against the app's packaged assets, not the files directory the WebView
    // uses.
    AssetManager assets = getResources().getAssets();

    // Opening the asset only checks that the image exists
    try (InputStream inStream = assets.open(imageLocalPath)) {
      Intent intent = new Intent(getContext(), ImageDetailActivity.class);
      intent.putExtra("theme", getTheme());
      intent.putExtra("image", imageLocalPath);
      startActivity(intent);

      if (getActivity() != null)
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    } catch (IOException e) {
      e.printStackTrace();
      // A missing or unreadable asset shows this toast instead of opening the detail screen.
      Toasty.info(getContext(), getString(R.string.qr_image_not_found), Toast.LENGTH_SHORT).show();
    }
  }

  private boolean hasValidAction(@NonNull String qrText) {
    // A prefix match against any listed action is enough.
    for (String action : mQrActions) {
      if (qrText.startsWith(action)) return true;
    }

    return false;
  }
}
