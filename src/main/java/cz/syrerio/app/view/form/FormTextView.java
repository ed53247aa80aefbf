package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.EditText;

import cz.syrerio.app.R;

/**
 * One-line text field; the number, textarea and select fields are this field in another layout.
 */
public class FormTextView extends BaseTextInputLayoutView {

    /**
     * Set in setView, which runs from the super constructor, so it must have no initialiser.
     */
    private EditText mEditText;

    public FormTextView(Context context, boolean required) {
        super(context, required);
    }

    /**
     * Null until setView has run.
     */
    @Override
    protected EditText getEditTextView() {
        return mEditText;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.form_text;
    }

    @Override
    protected void setView() {
        // Every subclass layout must hold a view with this id, as setView is not overridden there.
        mEditText = findViewById(R.id.form_text_input);
    }
}
