package app.registration.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.CustomSpinnerData;

import java.util.Iterator;
import java.util.List;

/** Stores the selected corporate spinner option and enables the proceed button */
public final class CorporateSpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
  public final ActivateConfirmationFragment owner;
  public final List items;
  public final View view;

  /**
   * @param [owner] ActivateConfirmationFragment instance
   * @param [items] List of spinner options
   * @param [view] ActivateConfirmationFragment layout view
   */
  public CorporateSpinnerItemSelectedListener(
          final ActivateConfirmationFragment owner,
          final List items,
          final View view) {
    this.owner = owner;
    this.items = items;
    this.view = view;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view,
                             int position, long id) {
    // Position 0 is the placeholder item
    if (position != 0) {

      // Adding select status for the selected item (operating item)
      var count = items.size();
      for (var index = 0; index < count; index++) {
        ((CustomSpinnerData) items.get(index)).setSelected(index == position);
      }

      // Cross check for all items, which item have selected status equals to true
      CustomSpinnerData selectedData = null;
      Iterator iterator = items.iterator();
      while (iterator.hasNext()) {
        var item = (CustomSpinnerData) iterator.next();
        if (item.isSelected()) {
          selectedData = item;
          break;
        }
      }

      // Selected status item found
      // Store the selected value and enable the proceed button
      if (selectedData != null) {
        owner.selectedHtd = selectedData.getOptionValue();

        ((Button) this.view.findViewById(R.id.btn_corporate_confirm_proceed)).setEnabled(true);
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }
}
