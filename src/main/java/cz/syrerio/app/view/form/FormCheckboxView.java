/*
 * Form field showing a title and a list of checkboxes created from FieldItem entries. setTitle
 * sets both the name and the label, and setItems adds one tinted checkbox per item to the
 * container. The form methods scan that container's CheckBox children: they report the checked
 * labels as an HTML paragraph, tell whether any box is ticked, or clear them all. init runs in
 * every constructor before any setter, because the setters use the views it looks up.
 */
package cz.syrerio.app.view.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.FieldItem;

import java.util.ArrayList;
import java.util.List;

public class FormCheckboxView extends BaseFormLinearLayoutView {

    private String mName;
    private TextView mCheckboxTitle;
    private LinearLayout mCheckboxContainer;

    /**
     * Defaults to not required.
     */
    public FormCheckboxView(Context context) {
        super(context, false);
        init(context);
    }

    public FormCheckboxView(Context context, boolean required) {
        super(context, required);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.form_checkbox, this);
        setOrientation(VERTICAL);
        mCheckboxTitle = findViewById(R.id.form_checkbox_title);
        mCheckboxContainer = findViewById(R.id.form_checkbox_container);
    }

    /**
     * Collects the checked labels in container order and joins them with ", ". With "Red" and
     * "Blue" ticked under the title "Colors", the result is "<p><strong>Colors:</strong> Red,
     * Blue</p>"; with none ticked, the text after the label is empty.
     */
    @Override
    public String getFormText() {
        List<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < mCheckboxContainer.getChildCount(); i++) {
            View view = mCheckboxContainer.getChildAt(i);
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked())
                    selectedItems.add(checkBox.getText().toString());
            }
        }
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            // The separator goes after every item except the last, so no trailing comma appears.
            if (i != selectedItems.size() - 1) {
                items.append(selectedItems.get(i)).append(", ");
            } else {
                items.append(selectedItems.get(i));
            }
        }
        return "<p><strong>" + mCheckboxTitle.getText().toString() + ":</strong> " + items.toString() + "</p>";
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isEmpty() {
        // Children that are not CheckBox are ignored, so a container with no checkboxes counts as
        // empty.
        for (int i = 0; i < mCheckboxContainer.getChildCount(); i++) {
            View view = mCheckboxContainer.getChildAt(i);
            if (view instanceof CheckBox) {
                if (((CheckBox) view).isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void reset() {
        for (int i = 0; i < mCheckboxContainer.getChildCount(); i++) {
            View view = mCheckboxContainer.getChildAt(i);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(false);
            }
        }
    }

    public void setTitle(String title) {
        mName = title;
        mCheckboxTitle.setText(title);
    }

    public void setTitleColor(int titleColor) {
        mCheckboxTitle.setTextColor(titleColor);
    }

    /**
     * Appends to whatever the container already holds, so items from a second call are added after
     * the first set. The same colour tints the label text and, from API 21, the box itself.
     */
    public void setItems(ArrayList<FieldItem> items, int color) {
        for (FieldItem item : items) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(item.getName());
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            checkBox.setTextColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkBox.setButtonTintList(colorStateList);
            }
            mCheckboxContainer.addView(checkBox);
        }
    }
}
