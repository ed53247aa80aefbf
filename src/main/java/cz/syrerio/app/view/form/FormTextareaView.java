/*
 * Multi-line form field that keeps every behaviour of the one-line text field and swaps only the
 * layout it inflates.
 */
package cz.syrerio.app.view.form;

import android.content.Context;

import cz.syrerio.app.R;

/**
 * Text field of several lines.
 */
public class FormTextareaView extends FormTextView {

    public FormTextareaView(Context context, boolean required) {
        super(context, required);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.form_textarea;
    }
}
