/*
 * Renders a form from a list of DynamicFieldData, mapping each item's itemType to one of four row
 * kinds (section header, text input, toggle, dropdown) through the view-type codes 1 to 4.
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on these codes. Binding
 * fills each row from the field's label, value and hint. When readOnly is set, text input is
 * disabled and the spinner is swapped for a plain value label. The text and toggle listeners are
 * detached before values are written and reattached afterwards, so filling a recycled row does not
 * fire the previous binding's FieldTextWatcher or AmenityCheckListener. Toggle clicks report the
 * field through fieldChangeListener.
 */
package app.ui.adapters

import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.DynamicFieldData
import com.galvovik.hometeamns.models.ItemType
import com.galvovik.hometeamns.utility.appendToArray

class DynamicFieldAdapter(
    @JvmField val fields: List<DynamicFieldData>,
    val context: Context,
    val readOnly: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Set by the owner and called with the field at the clicked row's current position whenever a
     * toggle is clicked; while it is null, clicks are ignored.
     */
    var fieldChangeListener: ((DynamicFieldData) -> Unit)? = null

    class SectionHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.txt_section_header)
    }

    class TextFieldHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.txt_text_type)
        val inputView: EditText = itemView.findViewById(R.id.ed_text_type)
        /**
         * Holds the watcher added by the last bind so that the next bind of this recycled holder
         * can remove it. Without it, watchers would pile up, each one tied to an old position.
         */
        var textWatcher: TextWatcher? = null
    }

    /**
     * Declared inner so that its click listener can reach the enclosing adapter's fields and
     * fieldChangeListener.
     */
    inner class BooleanFieldHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.txt_boolean_type)
        val toggleView: ToggleButton = itemView.findViewById(R.id.toggle_boolean_type)

        init {
            toggleView.setOnClickListener {
                // The position is read at click time, not captured at bind, because the holder is
                // reused. It is NO_POSITION while the row is being removed or is not yet bound,
                // and such clicks are dropped.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) fieldChangeListener?.invoke(fields[position])
            }
        }
    }

    class DropDownFieldHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.txt_drop_down_type)
        @JvmField val spinner: Spinner = itemView.findViewById(R.id.spinner_drop_down)
        val valueView: TextView = itemView.findViewById(R.id.txt_drop_down)
        val arrowView: ImageView = itemView.findViewById(R.id.img_drop_down_arrow)
    }

    /**
     * The codes here must match getItemViewType. An unknown itemType yields -1 there and ends in
     * the throwing else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_section_header,
                    parent, false
                )
                SectionHeaderHolder(view)
            }

            2 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_layout_text_type,
                    parent, false
                )
                TextFieldHolder(view)
            }

            3 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_layout_boolean_type,
                    parent, false
                )
                BooleanFieldHolder(view)
            }

            4 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_layout_drop_down_type,
                    parent, false
                )
                DropDownFieldHolder(view)
            }

            else -> {
                throw RuntimeException("Type can't match")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> {
                val sectionHeaderHolder = holder as SectionHeaderHolder
                sectionHeaderHolder.titleView.text = fields[position].field_label
            }

            2 -> {
                val textFieldHolder = holder as TextFieldHolder
                textFieldHolder.titleView.text = fields[position].field_label
                // The old watcher must come off before setText, or setText would run it with the
                // previous position and this field's value.
                textFieldHolder.textWatcher?.let { textFieldHolder.inputView.removeTextChangedListener(it) }
                textFieldHolder.inputView.setText(fields[position].field_value)
                textFieldHolder.inputView.hint = fields[position].field_hint
                textFieldHolder.inputView.isEnabled = !readOnly

                // The new watcher captures this bind's position and holder; it is stored so the
                // next bind can detach it.
                val watcher = FieldTextWatcher(this, position, textFieldHolder)
                textFieldHolder.textWatcher = watcher
                textFieldHolder.inputView.addTextChangedListener(watcher)
            }

            3 -> {
                val booleanFieldHolder = holder as BooleanFieldHolder
                booleanFieldHolder.titleView.text = fields[position].field_label
                // The listener is cleared so that setting isChecked below does not fire a change
                // for a value that came from the data.
                booleanFieldHolder.toggleView.setOnCheckedChangeListener(null)
                // Only the exact string "true" checks the toggle; values such as "True", "1" or
                // null leave it unchecked.
                booleanFieldHolder.toggleView.isChecked = fields[position].field_value == "true"
                booleanFieldHolder.toggleView.setOnCheckedChangeListener(AmenityCheckListener(this, position))
            }

            4 -> {
                val dropDownFieldHolder = holder as DropDownFieldHolder
                dropDownFieldHolder.titleView.text = fields[position].field_label
                // Collects the option values in dropDownData order, so the array index equals the
                // dropDownData index. An empty dropDownData gives a spinner with no options.
                var dropdownArrayList = arrayOf<String?>()
                for (i in 0 until fields[position].dropDownData.size) {
                    dropdownArrayList = dropdownArrayList + fields[position].dropDownData[i].value
                }
                // A fresh DropDownAdapter is made on every bind and tied to this holder, so it can
                // read this spinner's selection when it highlights rows.
                val adapter = DropDownAdapter(
                    dropDownFieldHolder, context, R.layout.drop_down_layout, R.id.txt_drop_down_item,
                    dropdownArrayList
                )
                dropDownFieldHolder.spinner.adapter = adapter
                // In read-only mode the stored value is shown as text and the spinner and arrow
                // are hidden, although the spinner still receives its adapter.
                if (readOnly) {
                    dropDownFieldHolder.valueView.visibility = View.VISIBLE
                    dropDownFieldHolder.valueView.text = fields[position].field_value
                    dropDownFieldHolder.spinner.visibility = View.GONE
                    dropDownFieldHolder.arrowView.visibility = View.GONE
                } else {
                    dropDownFieldHolder.valueView.visibility = View.GONE
                    dropDownFieldHolder.spinner.visibility = View.VISIBLE
                    dropDownFieldHolder.arrowView.visibility = View.VISIBLE
                }
                // The selection is set only when the value is not empty, is not the literal "null"
                // and matches an option exactly; otherwise setSelection is not called. For
                // example, value "Blue" with options ["Red", "Blue"] gives getPosition 1, which
                // selects the second row.
                if ((fields[position].field_value != "") && (fields[position].field_value != "null") && (adapter.getPosition(
                        fields[position].field_value
                    ) != -1)
                ) {
                    dropDownFieldHolder.spinner.setSelection(adapter.getPosition(fields[position].field_value))
                }
                // The selection listener is attached after setSelection and receives this bind's
                // position and holder.
                dropDownFieldHolder.spinner.onItemSelectedListener = FormFieldSelectedListener(
                    this,
                    position,
                    dropDownFieldHolder
                )
            }
        }
    }

    /**
     * Maps each ItemType to its row code; any other type gives -1, which onCreateViewHolder
     * rejects by throwing.
     */
    override fun getItemViewType(position: Int): Int {
        val data: DynamicFieldData = fields[position]
        return when (data.itemType) {
            ItemType.SECTION_HEADER -> 1
            ItemType.TEXT_TYPE -> 2
            ItemType.BOOLEAN_TYPE -> 3
            ItemType.DROPDOWN_TYPE -> 4
            else -> -1
        }
    }

    override fun getItemCount(): Int {
        return fields.size
    }
}
