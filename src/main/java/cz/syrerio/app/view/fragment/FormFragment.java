package cz.syrerio.app.view.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Field;
import cz.syrerio.app.service.model.appdata.FieldItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.form.FormCheckboxView;
import cz.syrerio.app.view.form.FormNumberView;
import cz.syrerio.app.view.form.FormSelectView;
import cz.syrerio.app.view.form.FormTextView;
import cz.syrerio.app.view.form.FormTextareaView;
import cz.syrerio.app.view.form.FormTitleView;
import cz.syrerio.app.view.form.IFormView;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

/**
 * Builds an input form from the section's field definitions, validates required fields on send and
 * posts the collected text to the server.
 */
public class FormFragment extends BaseFragment {

    private LinearLayout mForm;
    private TextView mGdprText;
    private Button mSendButton;
    private Disposable mSendDisposable;

    public static FormFragment newInstance(Section section, Theme theme) {
        FormFragment fragment = new FormFragment();
        return (FormFragment) initFragment(fragment, section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form, container, false);
        setHeader(rootView);
        mForm = rootView.findViewById(R.id.form_container);
        mGdprText = rootView.findViewById(R.id.form_gdpr);
        mSendButton = rootView.findViewById(R.id.form_send);
        // The views must be looked up before this, since setForm, setGdprText and setButton all
        // write into them.
        setForm();
        setGdprText();
        setButton();
        return rootView;
    }

    @Override
    protected int getContentResId() {
        return R.id.form_content;
    }

    private void setForm() {
        ArrayList<Field> fields = getFormFields(getSection());
        // Labels use the content text colour, while typed text is plain white or black, picked
        // against the content background so it stays readable.
        int textColor = ColorUtils.parseColor(getTheme().getContentTextColor());
        boolean colorIsDark = ColorUtils.isColorDark(ColorUtils.parseColor(getTheme().getContentColor()));
        int inputTextColor = colorIsDark ? Color.WHITE : Color.BLACK;
        for (Field field : fields) {
            // The field type string decides the view; an unknown type is logged and skipped, so it
            // adds no child and is never validated or sent.
            switch (field.getType()) {
                case "checkbox":
                    FormCheckboxView checkboxView = new FormCheckboxView(getContext(), field.getRequired());
                    checkboxView.setTitle(field.getName());
                    checkboxView.setTitleColor(textColor);
                    // Checkbox and select options come from the section-wide item list, filtered
                    // by this field's id.
                    checkboxView.setItems(getFormFieldItems(getSection(), field.getId()), textColor);
                    mForm.addView(checkboxView);
                    break;
                case "select":
                    FormSelectView selectView = new FormSelectView(getContext(), field.getRequired());
                    selectView.setTextHint(field.getName());
                    selectView.setColor(textColor);
                    selectView.setTextColor(inputTextColor);
                    selectView.setItems(getFormFieldItems(getSection(), field.getId()));
                    mForm.addView(selectView);
                    break;
                case "text":
                    FormTextView textView = new FormTextView(getContext(), field.getRequired());
                    textView.setTextHint(field.getName());
                    textView.setColor(textColor);
                    textView.setTextColor(inputTextColor);
                    mForm.addView(textView);
                    break;
                case "number":
                    FormNumberView numberView = new FormNumberView(getContext(), field.getRequired());
                    numberView.setTextHint(field.getName());
                    numberView.setColor(textColor);
                    numberView.setTextColor(inputTextColor);
                    mForm.addView(numberView);
                    break;
                case "textarea":
                    FormTextareaView textareaView = new FormTextareaView(getContext(), field.getRequired());
                    textareaView.setTextHint(field.getName());
                    textareaView.setColor(textColor);
                    textareaView.setTextColor(inputTextColor);
                    mForm.addView(textareaView);
                    break;
                // A title is a heading only and takes no required flag.
                case "title":
                    FormTitleView titleView = new FormTitleView(getContext());
                    titleView.setTitle(field.getName());
                    titleView.setTitleColor(textColor);
                    titleView.setDividerColor(textColor);
                    mForm.addView(titleView);
                    break;
                default:
                    Timber.e("Unknown Field type: %s", field.getType());
                    break;
            }
        }
    }

    private void setGdprText() {
        String text = getSection().getGdprText();
        // A null or empty text hides the block entirely instead of showing an empty line.
        if (text == null || text.equals("")) {
            mGdprText.setVisibility(View.GONE);
        } else {
            int color = ColorUtils.parseColor(getTheme().getContentTextColor());
            // Without a movement method, links in the HTML would render but not respond to taps.
            mGdprText.setMovementMethod(LinkMovementMethod.getInstance());
            mGdprText.setTextColor(color);
            mGdprText.setLinkTextColor(color);
            // The flagged fromHtml overload exists only from API 24; older devices fall back to
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mGdprText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                //noinspection deprecation
                mGdprText.setText(Html.fromHtml(text));
            }
        }
    }

    private void setButton() {
        int buttonColor = ColorUtils.parseColor(getTheme().getHeaderColor());
        int textColor = ColorUtils.parseColor(getTheme().getHeaderTextColor());
        ColorStateList colorStateList = ColorStateList.valueOf(buttonColor);
        // Tinting keeps the button's own background shape from API 21; older devices get a flat
        // colour fill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSendButton.setBackgroundTintList(colorStateList);
        } else {
            mSendButton.setBackgroundColor(buttonColor);
        }
        mSendButton.setText(getSection().getConfirm());
        mSendButton.setTextColor(textColor);
        mSendButton.setOnClickListener(v -> {
            boolean isOk = true;
            String errorText = getString(R.string.form_error_required_general);
            // Checks children in display order and stops at the first required empty field, so
            // only that field is named in the alert.
            for (int i = 0; i < mForm.getChildCount(); i++) {
                View view = mForm.getChildAt(i);
                if (view instanceof IFormView) {
                    IFormView formView = ((IFormView) view);
                    if (formView.isRequired() && formView.isEmpty()) {
                        isOk = false;
                        errorText = getString(R.string.form_error_required, formView.getName());
                        break;
                    }
                } else {
                    Timber.e("Unknown Form item: %s", view.toString());
                }
            }
            if (isOk) {
                // Disabling blocks double sends until the request ends, when onError or onComplete
                // re-enables it.
                mSendButton.setEnabled(false);
                sendAppForm();
            } else {
                showAlertDialog(errorText);
            }
        });
    }

    private void sendAppForm() {
        AppManagerRemoteRepo appManagerRepo = new AppManagerRemoteRepo();
        appManagerRepo.sendAppForm(getSection().getId(), getFormText())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Info>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mSendDisposable = d;
                    }

                    @Override
                    public void onNext(ApiResponse<Info> sendAppFormResponse) {
                        // The form is cleared only on a success flag; a failed response keeps the
                        // user's input so they can retry.
                        if (sendAppFormResponse.success) {
                            showAlertDialog(R.string.form_success, 0);
                            resetForm();
                        } else {
                            showAlertDialog(R.string.form_error, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSendButton.setEnabled(true);
                        Timber.e(e);
                        showAlertDialog(R.string.form_error, 0);
                    }

                    @Override
                    public void onComplete() {
                        mSendButton.setEnabled(true);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A send still running must not call back into the views that are gone.
        if (mSendDisposable != null) mSendDisposable.dispose();
    }

    /**
     * Clears every form view after a successful send and hides the keyboard left open from typing.
     */
    private void resetForm() {
        for (int i = 0; i < mForm.getChildCount(); i++) {
            View view = mForm.getChildAt(i);
            if (view instanceof IFormView) {
                IFormView formView = ((IFormView) view);
                formView.reset();
            } else {
                Timber.e("Unknown Form item: %s", view.toString());
            }
        }
        hideKeyboard(getActivity());
    }

    /**
     * Joins each form view's text in display order with no separator, so each view's own text must
     * carry any labels or line breaks.
     */
    private String getFormText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mForm.getChildCount(); i++) {
            View view = mForm.getChildAt(i);
            if (view instanceof IFormView) {
                IFormView formView = ((IFormView) view);
                sb.append(formView.getFormText());
            } else {
                Timber.e("Unknown Form item: %s", view.toString());
            }
        }
        return sb.toString();
    }

    private ArrayList<Field> getFormFields(Section section) {
        ArrayList<Field> fields = section.getFields();
        // Sorts the section's own list in place, so the order also changes for anything else
        // holding that list.
        Collections.sort(fields, (f1, f2) -> Integer.compare(f1.getOrder(), f2.getOrder()));
        return fields;
    }

    /**
     * Returns only items whose field id matches, ordered by their order value; a field with no
     * items gets an empty list.
     */
    private ArrayList<FieldItem> getFormFieldItems(Section section, int fieldId) {
        ArrayList<FieldItem> items = section.getFieldItems();
        ArrayList<FieldItem> fieldItems = new ArrayList<>();
        for (FieldItem item : items) {
            if (item.getFieldId() == fieldId) {
                fieldItems.add(item);
            }
        }
        Collections.sort(fieldItems, (i1, i2) -> Integer.compare(i1.getOrder(), i2.getOrder()));
        return fieldItems;
    }
}
