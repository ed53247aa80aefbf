/*
 * Shows one Voucher passed as a serializable extra and lets the user redeem it. onCreate fills in
 * the image, name, description and expiry date. It hides the use button when the voucher id is
 * already among the locally stored used ids. Redeeming asks for a confirmation code in an input
 * dialog and sends it with the id through AppManagerRemoteRepo on an IO thread, handling the reply
 * on the main thread. A confirmed use records the id locally and hides the button once the success
 * dialog is acknowledged; every other outcome shows an error dialog.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.dialog.SyrerioDialogFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

/**
 * Voucher activity.
 */
public class VoucherActivity extends BaseActivity {
    /**
     * The key under which callers must put the Voucher for onCreate to find it.
     */
    public static final String EXTRA_VOUCHER = "voucher";

    private Voucher mVoucher;
    private Button mVoucherUseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        ImageView voucherImage = findViewById(R.id.voucher_image);
        TextView voucherName = findViewById(R.id.voucher_name);
        TextView voucherText = findViewById(R.id.voucher_description);
        TextView voucherValidTo = findViewById(R.id.voucher_valid_to);
        mVoucherUseButton = findViewById(R.id.voucher_use);

        // Retrieve Voucher from Intent --------------------------------------------------------------------------------
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mVoucher = (Voucher) data.getSerializable(EXTRA_VOUCHER);
            if (mVoucher == null) {
                // Without a voucher the views stay empty and the activity remains open.
                return;
            }

            // The pattern gives a two-digit day and month and a four-digit year separated by dots,
            // for example 09.07.2030.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            if (mVoucher.getValidTo() != null) {
                String validToString = sdf.format(mVoucher.getValidTo());
                voucherValidTo.setText(getString(R.string.voucher_valid_to, validToString));
            }

            Picasso.get().load(ApiClient.getImageUrl(mVoucher.getImage())).into(voucherImage);

            voucherName.setText(mVoucher.getName());
            voucherText.setText(mVoucher.getDescription());

            // Ids are compared as strings, so a voucher id of 42 matches a stored "42".
            if (SharedPreferencesManager.getInstance(this).getUsedVoucherIds()
                    .contains(String.valueOf(mVoucher.getId()))) {
                mVoucherUseButton.setVisibility(View.GONE);
            } else {
                mVoucherUseButton.setVisibility(View.VISIBLE);
                mVoucherUseButton.setOnClickListener(view -> showConfirmCodeDialog());
            }
        }
    }

    private void showConfirmCodeDialog() {
        // The visible-password input type shows the code as plain text without keyboard
        // suggestions.
        SyrerioDialogFragment confirmCodeDialog = showInputAlertDialog(R.string.voucher_confirm, R.string.voucher_confirm_hint, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        confirmCodeDialog.setOnButtonClickListener((String confirmCode) -> {
            // Whatever text the dialog hands back is passed on; a null code becomes an empty
            // string in useVoucher.
            useVoucher(confirmCode);
        });
    }

    private void useVoucher(String confirmCode) {
        if (ConnectivityUtils.isOnline(VoucherActivity.this)) {
            // subscribeOn puts the request on the IO scheduler, and observeOn delivers results on
            // the main thread so dialogs can be shown from the callbacks.
            new AppManagerRemoteRepo().useVoucher(mVoucher.getId(), confirmCode == null ? "" : confirmCode)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ApiResponse<VoucherUse>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onNext(ApiResponse<VoucherUse> apiResponse) {
                            // A reply is treated as a failure when it has no data or its used flag
                            // is false. The error string "[wrong-confirm-code]" selects the
                            // specific wrong-code message, and any other error gets the generic
                            // one.
                            if (apiResponse.data == null || !apiResponse.data.getUsed()) {
                                if (apiResponse.error.equals("[wrong-confirm-code]")) {
                                    showAlertDialog(getString(R.string.voucher_error_title), getString(R.string.voucher_error_wrong_confirm_code));
                                } else {
                                    showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
                                }
                            } else {
                                processUsedVoucher();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e);
                            // Network or parsing failures end here and show the same generic
                            // message as a refused use.
                            showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // When offline, no request is sent and the generic error is shown at once.
            showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
        }
    }

    private void processUsedVoucher() {
        // The id is stored before the dialog appears, so reopening this voucher hides the button
        // even if the dialog is dismissed some other way.
        SharedPreferencesManager.getInstance(this).addUsedVoucherId(mVoucher.getId());
        SyrerioDialogFragment successAlert = showAlertDialog(R.string.voucher_success_title, R.string.voucher_success_message);
        successAlert.setOnButtonClickListener(message -> {
            // In this session the button disappears only once the success dialog's button is
            // pressed.
            mVoucherUseButton.setVisibility(View.GONE);
        });
    }
}
