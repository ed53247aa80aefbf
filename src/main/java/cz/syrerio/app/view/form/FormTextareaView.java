package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.EditText;

import cz.syrerio.app.R;

/**
 * Text field of several lines.
 */
public class FormTextareaView extends BaseTextInputLayoutView {

    /**
     * Set in setView, which runs from the super constructor, so it must have no initialiser.
     */
    private EditText mEditText;

    public FormTextareaView(Context context, boolean required) {
        super(context, required);
    }

    @Override
    protected EditText getEditTextView() {
        return mEditText;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.form_textarea;
    }

    @Override
    protected void setView() {
        mEditText = findViewById(R.id.form_textarea_input);
    }
}
