/*
 * Base for single-field form views built on a Material TextInputLayout. A subclass supplies the
 * layout, the EditText and its own setup in setView. This class turns that field into form output,
 * emptiness checks and resets. The hint is used both as the field name and as the label in the
 * generated HTML paragraph.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Editable;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import cz.syrerio.app.R;

public abstract class BaseTextInputLayoutView extends TextInputLayout implements IFormView {

    private String mName;
    private boolean mRequired;

    /**
     * init calls the abstract hooks from this constructor, so any subclass field assigned in the
     * subclass's own constructor is not yet set when getLayoutResId and setView run.
     */
    public BaseTextInputLayoutView(Context context, boolean required) {
        super(context);
        mRequired = required;
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout into this view, so getEditTextView can find the inner field before
        // setView runs.
        inflate(context, getLayoutResId(), this);
        setPadding(
                (int) getResources().getDimension(R.dimen.form_padding_start),
                (int) getResources().getDimension(R.dimen.form_padding_top),
                (int) getResources().getDimension(R.dimen.form_padding_end),
                (int) getResources().getDimension(R.dimen.form_padding_bottom));
        setView();
    }

    /**
     * For hint "Age" and text "42" this returns "<p><strong>Age:</strong> 42</p>"; without a hint
     * the field contributes an empty string.
     */
    @Override
    public String getFormText() {
        Editable text = getEditTextView().getText();
        if (getHint() != null) {
            if (text != null) {
                return "<p><strong>" + getHint().toString() + ":</strong> " + text.toString() + "</p>";
            } else {
                return "<p><strong>" + getHint().toString() + ":</strong></p>";
            }
        }
        return "";
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        // Whitespace counts as content, so a field holding a single space is not empty.
        return getEditTextView().getText().toString().equals("");
    }

    @Override
    public void reset() {
        getEditTextView().setText(null);
    }

    protected abstract EditText getEditTextView();

    protected abstract int getLayoutResId();

    protected abstract void setView();

    /**
     * Sets the name returned by getName together with the visible hint, so the two stay in step
     * only when set through this method.
     */
    public void setTextHint(String textHint) {
        mName = textHint;
        setHint(textHint);
    }

    public void setColor(int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        setDefaultHintTextColor(colorStateList);
        // Background tint lists exist only from API 21, so older devices keep the default
        // underline colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getEditTextView().setBackgroundTintList(colorStateList);
        }
    }

    public void setTextColor(int textColor) {
        getEditTextView().setTextColor(textColor);
    }

    @Override
    public boolean isRequired() {
        return mRequired;
    }
}
