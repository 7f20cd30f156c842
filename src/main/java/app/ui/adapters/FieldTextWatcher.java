/*
 * Keeps one entry of DynamicFieldAdapter.fields in step with a text input: after each edit it
 * copies the holder's whole current input text into the field value at the position given when the
 * watcher was made.
 */
package app.ui.adapters;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {

  public final DynamicFieldAdapter adapter;
  public final int position;
  public final DynamicFieldAdapter.TextFieldHolder holder;

  public FieldTextWatcher (DynamicFieldAdapter adapter, int position, DynamicFieldAdapter.TextFieldHolder holder) {
    this.adapter = adapter;
    this.position = position;
    this.holder = holder;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    adapter.fields.get(position).setField_value(holder.getInputView().getText().toString());
  }
}
