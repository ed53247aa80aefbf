package cz.syrerio.app.view.form;

/**
 * A view of the section form: FormFragment validates, sends and resets its children through this.
 */
public interface IFormView {

    /**
     * Text of this field for the sent form, as HTML, e.g. "<p><strong>Name:</strong> value</p>".
     */
    String getFormText();

    String getName();

    /**
     * Read with isRequired when FormFragment validates the form.
     */
    boolean isEmpty();

    /**
     * Puts the field back to its empty state after a send.
     */
    void reset();

    boolean isRequired();
}
