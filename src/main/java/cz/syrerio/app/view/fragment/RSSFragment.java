/*
 * Lists the items of the RSS feed linked from the section, and opens a tapped item's link in a web
 * view screen. onCreateView styles the screen from the theme, binds an RSSAdapter to mRSSItems and
 * calls downloadRSSFeed. That method splits the link into a directory and a file name, fetches the
 * feed on an IO thread and fills the same list on the main thread. The adapter and the fetch
 * callbacks share mRSSItems, so the list is refilled in place and then notifyDataSetChanged is
 * called. The request's disposable is kept so that onDestroyView can cancel it.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.rss.RSSFeed;
import cz.syrerio.app.service.model.rss.RSSItem;
import cz.syrerio.app.service.repository.remote.rss.RSSRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.WebViewActivity;
import cz.syrerio.app.view.adapter.RSSAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class RSSFragment extends BaseFragment {
  /**
   * The adapter gets this same instance, and it is never reassigned.
   */
  private ArrayList<RSSItem> mRSSItems = new ArrayList<>();

  private ProgressBar mProgress;
  private RecyclerView mList;
  private RSSAdapter mRSSAdapter;
  private Disposable mFeedDisposable;

  public static RSSFragment newInstance(@NonNull Section section, @NonNull Theme theme) {
    RSSFragment fragment = new RSSFragment();
    return (RSSFragment) initFragment(fragment, section, theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_rss, container, false);
    setHeader(view);
    view.setBackgroundColor(ColorUtils.parseColor(getTheme().getContentColor()));

    mProgress = view.findViewById(R.id.rss_progress);
    mList = view.findViewById(R.id.rss_list);
    // The progress bar stays visible until the feed arrives or fails.
    mProgress.setVisibility(View.VISIBLE);

    // setIndeterminateTintList exists from API 21 on; older versions keep the default tint.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mProgress.setIndeterminateTintList(ColorStateList.valueOf(ColorUtils.parseColor(getTheme().getContentTextColor())));
    }

    RSSAdapter.RecyclerViewClickListener listener = (v, position) -> {
      // The position indexes mRSSItems, which is the list the adapter shows.
      RSSItem rssItem = mRSSItems.get(position);

      if (rssItem != null) {
        openRSSLink(rssItem);
      }
    };

    mRSSAdapter = new RSSAdapter(mRSSItems, getTheme(), listener);

    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mList.getContext(), DividerItemDecoration.VERTICAL);
    dividerItemDecoration.setDrawable(new ColorDrawable(ColorUtils.parseColor(getTheme().getContentTextColor())));

    mList.addItemDecoration(dividerItemDecoration);
    mList.setHasFixedSize(true);
    mList.setAdapter(mRSSAdapter);

    // An exception thrown while building the request, such as charAt(-1) for an empty link, shows
    // the same error dialog as a failed download.
    try {
      downloadRSSFeed();
    } catch (Exception e) {
      Timber.e(e);
      mProgress.setVisibility(View.GONE);
      showAlertDialog(R.string.rss_error, 0);
    }

    return view;
  }

  @VisibleForTesting
  @Override
  protected int getContentResId() {
    return R.id.rss_content;
  }

  private void downloadRSSFeed() {
    String link = getSection().getRssLink();

    // With no link, no request is made and the progress bar stays as set.
    if (link == null) return;

    // Dropping a trailing slash lets the split below find the file name.
    if (link.charAt(link.length() - 1) == '/') {
      link = link.substring(0, link.length() - 1);
    }

    // For example, "a/b/feed.xml/" is trimmed to "a/b/feed.xml", split is 4, path is "a/b/" and
    // fileName is "feed.xml". A link with no '/' gives split 0, an empty path and the whole link
    // as fileName.
    int split = link.lastIndexOf('/') + 1;
    String path = link.substring(0, split);
    String fileName = link.substring(split);

    // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) delivers
    // callbacks where the views can be touched.
    new RSSRemoteRepo().getRSSFeed(path, fileName)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe(new Observer<RSSFeed>() {
        @Override
        public void onSubscribe(Disposable disposable) {
          // Stored so that onDestroyView can dispose of the request.
          mFeedDisposable = disposable;
        }

        @Override
        public void onNext(RSSFeed rssFeed) {
          mProgress.setVisibility(View.GONE);
          mList.setVisibility(View.VISIBLE);
          // The delivered feed replaces what the list holds from an earlier view.
          mRSSItems.clear();
          mRSSItems.addAll(rssFeed.channel.rssItems);
          mRSSAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable e) {
          Timber.e(e);
          mProgress.setVisibility(View.GONE);
          showAlertDialog(R.string.rss_error, 0);
        }

        @Override
        public void onComplete() {
          // Do nothing
        }
      });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The download starts again with the next view, so the running one is dropped with this one.
    if (mFeedDisposable != null) mFeedDisposable.dispose();
  }

  private void openRSSLink(@NonNull RSSItem rssItem) {
    // Items without a link do nothing when tapped.
    if (rssItem.link == null) return;

    Intent intent = new Intent(getActivity(), WebViewActivity.class);
    // The theme's header colour is passed so the web view screen can use it as its status bar
    // colour.
    intent.putExtra("status_bar_color", ColorUtils.parseColor(getTheme().getHeaderColor()));
    intent.putExtra("url", rssItem.link);
    startActivity(intent);

    if (getActivity() != null)
      getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }
}
