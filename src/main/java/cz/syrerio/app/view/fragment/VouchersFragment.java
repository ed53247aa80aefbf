/*
 * Fetches the app's vouchers, drops those already marked as used and lists the rest; tapping one
 * opens it in a voucher screen. onCreateView binds the views and calls getVouchers. getVouchers
 * requests the vouchers for the stored app code on an IO thread and hands the response to
 * setVouchersList on the main thread. getFilteredVouchers compares each voucher id, as a string,
 * with the used ids kept in shared preferences. The request's disposable is kept so that
 * onDestroyView can cancel it.
 */
package cz.syrerio.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.Vouchers;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.VoucherActivity;
import cz.syrerio.app.view.adapter.VouchersAdapter;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.NonScrollListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Set;

import timber.log.Timber;

public class VouchersFragment extends BaseFragment {
  private ProgressBar mProgress;
  private NonScrollListView mVouchersList;
  private TextView mVouchersInfoText;
  private Disposable mVouchersDisposable;

  public static VouchersFragment newInstance(@NonNull Section section, @NonNull Theme theme) {
    VouchersFragment fragment = new VouchersFragment();
    return (VouchersFragment) initFragment(fragment, section, theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_vouchers, container, false);
    setHeader(view, getString(R.string.vouchers));

    mVouchersList = view.findViewById(R.id.vouchers_list);
    mVouchersInfoText = view.findViewById(R.id.vouchers_info_text);
    mProgress = view.findViewById(R.id.vouchers_progress);
    getVouchers();

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The request feeds this view only; onCreateView asks again for a new view.
    if (mVouchersDisposable != null) mVouchersDisposable.dispose();
  }

  @VisibleForTesting
  @Override
  protected int getContentResId() {
    return R.id.vouchers_content;
  }

  private void getVouchers() {
    // The app code stored in shared preferences is the only request parameter.
    int appCode = SharedPreferencesManager.getInstance(getContext()).getAppCode();

    // The request runs on an IO thread, and its callbacks run on the main thread, where views are
    // updated.
    new AppManagerRemoteRepo().getVouchers(appCode)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe(new Observer<ApiResponse<Vouchers>>() {
        @Override
        public void onSubscribe(Disposable disposable) {
          // Stored so that onDestroyView can dispose of the request.
          mVouchersDisposable = disposable;
        }

        @Override
        public void onNext(ApiResponse<Vouchers> vouchersApiResponse) {
          // The progress bar is hidden on both success and error.
          mProgress.setVisibility(View.GONE);
          setVouchersList(vouchersApiResponse.data);
        }

        @Override
        public void onError(Throwable e) {
          Timber.e(e);
          mProgress.setVisibility(View.GONE);
          showAlertDialog(R.string.vouchers_error, 0);
        }

        @Override
        public void onComplete() {
          // Do nothing
        }
      });
  }

  private void setVouchersList(@NonNull Vouchers allVouchers) {
    // Nothing is shown without a context; onDestroyView disposes the request, so a response
    // does not arrive after the view is gone.
    if (getContext() == null) {
      return;
    }

    ArrayList<Voucher> vouchers = getFilteredVouchers(allVouchers);

    // An empty result, whether from a null list or from every voucher being used, shows the info
    // text and sets no adapter.
    if (vouchers.size() == 0) {
      mVouchersInfoText.setVisibility(View.VISIBLE);
    } else {
      mVouchersInfoText.setVisibility(View.GONE);

      VouchersAdapter adapter = new VouchersAdapter(getContext(), vouchers, getTheme());
      mVouchersList.setAdapter(adapter);
      // Vouchers that are null are ignored when tapped.
      adapter.setOnVoucherClickListener(voucher -> {
        if (voucher != null) showVoucher(voucher);
      });
    }
  }

  private ArrayList<Voucher> getFilteredVouchers(@NonNull Vouchers allVouchers) {
    Set<String> usedVoucherIds = SharedPreferencesManager.getInstance(getContext()).getUsedVoucherIds();
    ArrayList<Voucher> filteredVouchers = new ArrayList<>();

    if (allVouchers.getVouchers() != null) {
      for (Voucher voucher : allVouchers.getVouchers()) {
        // Used ids are stored as strings, so a voucher with id 42 is dropped when the set holds
        // "42".
        if (!usedVoucherIds.contains(String.valueOf(voucher.getId()))) {
          filteredVouchers.add(voucher);
        }
      }
    }

    return filteredVouchers;
  }

  private void showVoucher(@NonNull Voucher voucher) {
    Intent intent = new Intent(getContext(), VoucherActivity.class);
    // The whole Voucher is passed in the intent extra for the voucher screen to read.
    intent.putExtra("voucher", voucher);
    startActivity(intent);
  }
}
