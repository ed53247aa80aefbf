/*
 * Form element that takes no input and shows a section heading with a divider line. It meets the
 * IFormView contract only nominally: it gives no form text, is never empty and has nothing to
 * reset. Because of this, code looping over form views can treat it like any field. Its name is
 * the title text passed to setTitle.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cz.syrerio.app.R;

public class FormTitleView extends BaseFormLinearLayoutView {

    private String mName;
    private TextView mTitle;
    private View mDivider;

    /**
     * Always built as not required; there is no constructor that takes the flag.
     */
    public FormTitleView(Context context) {
        super(context, false);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.form_title, this);
        setOrientation(VERTICAL);
        // Heading padding comes from its own dimension set, separate from the form_padding values
        // used by input fields.
        setPadding(
                (int) getResources().getDimension(R.dimen.form_title_padding_start),
                (int) getResources().getDimension(R.dimen.form_title_padding_top),
                (int) getResources().getDimension(R.dimen.form_title_padding_end),
                (int) getResources().getDimension(R.dimen.form_title_padding_bottom));
        mTitle = findViewById(R.id.form_title);
        mDivider = findViewById(R.id.form_title_divider);
    }

    @Override
    public String getFormText() {
        return "";
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void reset() {

    }

    public void setTitle(String title) {
        mName = title;
        mTitle.setText(title);
    }

    public void setTitleColor(int titleColor) {
        mTitle.setTextColor(titleColor);
    }

    public void setDividerColor(int dividerColor) {
        mDivider.setBackgroundColor(dividerColor);
    }
}
