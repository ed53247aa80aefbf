/*
 * Builds a simple alert dialog from arguments stored by a static factory, so the dialog can be
 * rebuilt from its Bundle. onCreateDialog reads the title, message, hint and input type back. With
 * no hint it shows a message and one positive button. With a hint it inflates a text field and
 * hands the typed text to the registered listener. The listener is held only in a field, not in
 * the arguments, so a fragment rebuilt from its Bundle starts without one until
 * setOnButtonClickListener is called again.
 */
package cz.syrerio.app.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;

public class SyrerioDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance and onCreateDialog; both sides must use the same names.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_HINT = "hint";
    private static final String ARG_INPUT_TYPE = "input_type";

    private OnButtonClickListener mButtonClickListener;

    /**
     * Message-only form: the null hint makes onCreateDialog take the branch without a text field,
     * so the input type passed here is never applied.
     */
    public static SyrerioDialogFragment newInstance(String title, String message) {
        // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD is used as the default both here and when reading
        // arguments, so the two must stay equal.
        return newInstance(title, message, null, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * A non-empty hint is what switches the dialog into input mode; an empty string behaves the
     * same as null.
     */
    public static SyrerioDialogFragment newInstance(String title, String message, String hint, int inputType) {
        SyrerioDialogFragment fragment = new SyrerioDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_HINT, hint);
        args.putInt(ARG_INPUT_TYPE, inputType);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A missing title or message stays null and is then not set on the builder.
        String title = getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
        String message = getArguments() != null ? getArguments().getString(ARG_MESSAGE) : null;
        String hint = getArguments() != null ? getArguments().getString(ARG_HINT) : null;
        int inputType = getArguments().getInt(ARG_INPUT_TYPE, InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialBaseTheme_Light_AlertDialog);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        if (message != null && !message.equals("")) {
            builder.setMessage(message);
        }

        // A null or empty hint selects the plain dialog, whose positive click reports null to the
        // listener rather than an empty string.
        if (hint == null || hint.equals("")) {
            builder.setPositiveButton(R.string.dialog_positive_button, (dialog, which) -> {
                if (mButtonClickListener != null)
                    mButtonClickListener.onPositiveButtonClick(null);
            });
            return builder.create();
        } else {
            // The field is inflated without attaching it to a parent, since the AlertDialog takes
            // the layout through setView.
            View layout = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.dialog_input, (ViewGroup) getView(), false);
            EditText input = layout.findViewById(R.id.input);
            input.setHint(hint);
            input.setInputType(inputType);
            input.requestFocus();
            builder.setView(layout);
            builder.setPositiveButton(R.string.dialog_positive_button, (dialog, which) -> {
                if (mButtonClickListener != null)
                    mButtonClickListener.onPositiveButtonClick(input.getText().toString());
            });
            AlertDialog dialog = builder.create();
            // Asks for the soft keyboard to show when the window opens, so the focused field can
            // be typed into at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // A tap outside the input dialog does not dismiss it, so typed text is not lost that
            // way.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * Must be called for clicks to reach the caller; with no listener the positive button only
     * dismisses the dialog.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mButtonClickListener = listener;
    }

    /**
     * Receives the entered text, or null when the dialog had no input field.
     */
    public interface OnButtonClickListener {
        void onPositiveButtonClick(@Nullable String input);
    }
}
