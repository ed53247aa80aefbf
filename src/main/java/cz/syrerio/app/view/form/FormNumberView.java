/*
 * Number form field: the one-line text field's behaviour, inflated from the number layout instead
 * of the text one.
 */
package cz.syrerio.app.view.form;

import android.content.Context;

import cz.syrerio.app.R;

/**
 * Number field.
 */
public class FormNumberView extends FormTextView {

    public FormNumberView(Context context, boolean required) {
        super(context, required);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.form_number;
    }
}
