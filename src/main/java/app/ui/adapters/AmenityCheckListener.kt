/*
 * Writes a checkbox's state as "true" or "false" into the adapter field at the position fixed at
 * construction.
 */
package app.ui.adapters;

import android.widget.CompoundButton;

class AmenityCheckListener(private val adapter: DynamicFieldAdapter, private val position: Int) : CompoundButton.OnCheckedChangeListener
{
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean)
    {
        adapter.fields[position].field_value = isChecked.toString()
    }
}
