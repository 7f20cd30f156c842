/*
 * Copies a dropdown's chosen entry back into the form model, so DynamicFieldAdapter's field at the
 * captured position always holds the user's current choice.
 */
package app.ui.adapters;

import android.view.View;
import android.widget.AdapterView;

public final class FormFieldSelectedListener implements AdapterView.OnItemSelectedListener {
   public final DynamicFieldAdapter adapter;
   public final int position;
   public final DynamicFieldAdapter.DropDownFieldHolder holder;

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long id) {
      // Reads the selection through the holder's spinner rather than the callback's index, and
      // stores the item's toString text.
      String selected = this.holder.spinner.getSelectedItem().toString();
      adapter.fields.get(position).setField_value(selected);
   }

   public FormFieldSelectedListener(DynamicFieldAdapter adapter, int position, DynamicFieldAdapter.DropDownFieldHolder holder) {
      this.adapter = adapter;
      this.position = position;
      this.holder = holder;
   }
}
