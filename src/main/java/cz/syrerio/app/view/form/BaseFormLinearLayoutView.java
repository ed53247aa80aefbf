/*
 * Base for form views built on a LinearLayout, keeping the required flag fixed at construction and
 * reporting it through IFormView.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class BaseFormLinearLayoutView extends LinearLayout implements IFormView {

    private boolean mRequired;

    public BaseFormLinearLayoutView(Context context, boolean required) {
        super(context);
        mRequired = required;
    }

    @Override
    public boolean isRequired() {
        return mRequired;
    }

}
