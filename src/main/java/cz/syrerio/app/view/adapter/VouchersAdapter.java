/*
 * Turns each Voucher in a ListView-style list into a card with an image, a name and a formatted
 * expiry date, coloured with the Theme's header colours. Empty names and missing dates hide their
 * views. A row click passes that voucher to the OnVoucherClickListener when one is set.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for showing list of vouchers to choose
 */
public class VouchersAdapter extends ArrayAdapter<Voucher> {

    private final Theme mTheme;
    private OnVoucherClickListener mOnVoucherClickListener;

    public interface OnVoucherClickListener {
        void onClick(Voucher voucher);
    }

    public VouchersAdapter(Context context, ArrayList<Voucher> vouchers, Theme theme) {
        super(context, 0, vouchers);
        mTheme = theme;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // The voucher comes from the list given to the ArrayAdapter constructor.
        final Voucher voucher = getItem(position);

        // A recycled row is reused and only inflated when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.item_voucher_image);
        TextView name = convertView.findViewById(R.id.item_voucher_name);
        TextView validTo = convertView.findViewById(R.id.item_voucher_valid_to);

        // A null entry leaves the row as inflated or as it was last bound.
        if (voucher != null) {
            ((CardView) convertView).setCardBackgroundColor(ColorUtils.parseColor(mTheme.getHeaderColor()));

            // The voucher's image value is turned into a full URL by ApiClient before Picasso
            // loads it.
            Picasso.get().load(ApiClient.getImageUrl(voucher.getImage())).into(image);

            if (voucher.getName() == null || voucher.getName().equals("")) {
                name.setVisibility(View.GONE);
            } else {
                name.setVisibility(View.VISIBLE);
                name.setText(voucher.getName());
                name.setTextColor(ColorUtils.parseColor(mTheme.getHeaderTextColor()));
            }

            if (voucher.getValidTo() == null) {
                validTo.setVisibility(View.GONE);
            } else {
                // The pattern always gives day, month and year with two-digit day and month joined
                // by dots; the locale only affects the digit characters.
                String validToDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(voucher.getValidTo());
                validTo.setVisibility(View.VISIBLE);
                validTo.setText(getContext().getString(R.string.voucher_valid_to, validToDate));
                validTo.setTextColor(ColorUtils.parseColor(mTheme.getHeaderTextColor()));
            }

            // A new click handler is set on each bind, so a recycled row always reports its
            // current voucher. The listener is read at click time, so it may be set after the rows
            // are shown.
            convertView.setOnClickListener(v -> {
                if (mOnVoucherClickListener != null) {
                    mOnVoucherClickListener.onClick(voucher);
                }
            });
        }

        return convertView;
    }

    public void setOnVoucherClickListener(OnVoucherClickListener listener) {
        mOnVoucherClickListener = listener;
    }
}
