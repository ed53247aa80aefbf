package cz.syrerio.app.view.form;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Select field: a read-only text field that opens a single-choice list of the field's items and
 * shows the chosen item's name, so its form text has the same form as a text field's.
 */
public class FormSelectView extends FormTextView {

    /**
     * Must be set before the field is tapped; showItems reads it with no null check.
     */
    private ArrayList<FieldItem> mItems;

    public FormSelectView(Context context, boolean required) {
        super(context, required);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.form_select;
    }

    @Override
    protected void setView() {
        super.setView();
        // Set after super.setView, which is what fills getEditTextView; taps open the list, as the
        // field takes no typing.
        getEditTextView().setOnClickListener(v -> showItems());
    }

    public void setItems(ArrayList<FieldItem> items) {
        mItems = items;
    }

    private void showItems() {
        // Names in item order, so a picked index is also that item's index in mItems; with two
        // equal names the first one is marked.
        String[] names = new String[mItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mItems.get(i).getName();
        }
        // The current choice is marked; -1 marks none.
        int checked = Arrays.asList(names).indexOf(getEditTextView().getText().toString());
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    getEditTextView().setText(names[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
