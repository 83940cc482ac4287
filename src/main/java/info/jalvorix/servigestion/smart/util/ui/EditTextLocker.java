/*
 * Trims the digits after the first '.' of an EditText as the user types. The constructor registers
 * the object as a text watcher, and after each change afterTextChanged deletes whatever goes past
 * the configured number of fraction digits.
 */
package info.jalvorix.servigestion.smart.util.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Limita el número de decimales de un EditText mientras se escribe.
 */
public class EditTextLocker implements TextWatcher, View.OnFocusChangeListener {

	private EditText editText;
	/**
	 * -1 means no limit until limitFractionDigitsinDecimal is called.
	 */
	private int fractionDigits = -1;

	public EditTextLocker(EditText editText) {
		this.editText = editText;
		editText.addTextChangedListener(this);
	}

	public void limitFractionDigitsinDecimal(int fractionDigits) {
		this.fractionDigits = fractionDigits;
		// Applies the new limit at once to the text already in the field.
		afterTextChanged(editText.getText());
	}

	@Override
	public void afterTextChanged(Editable text) {
		int point = text.toString().indexOf('.');
		// With a limit of 2, "12.345" has its point at index 2 and 6-2-1=3 digits after it, so
		// index 5 onward is deleted, leaving "12.34". The deletion fires this method again, which
		// then finds nothing to trim.
		if (fractionDigits >= 0 && point != -1 && text.length() - point - 1 > fractionDigits) {
			text.delete(point + 1 + fractionDigits, text.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// el TextWatcher ya mantiene el límite en cada cambio del texto
	}
}
