/*
 * Shows the price of the chosen registration type in the family-member form. When the type spinner
 * changes, the fragment's registrationTypes are searched for an entry whose title equals the
 * selected text. txt_price then shows that entry's price with two decimals, or a placeholder if
 * there is no match.
 */
package app.family.member;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.RegistrationTypeData;
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

public final class RegistrationTypePriceListener implements AdapterView.OnItemSelectedListener {
    public final AddEditFamilyMemberFragment fragment;
    public final View rootView;

    public RegistrationTypePriceListener(AddEditFamilyMemberFragment addEditFamilyMemberFragment, View view) {
        this.fragment = addEditFamilyMemberFragment;
        this.rootView = view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        Object obj;
        // A linear search stops at the first title match; the spinner is looked up again on each
        // step. obj is left null when no title matches.
        Iterator<RegistrationTypeData> it = this.fragment.registrationTypes.iterator();
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                String title = ((RegistrationTypeData) obj).getTitle();
                Spinner spinner = this.rootView.findViewById(R.id.spinner_registration_type_drop_down);
                if (Objects.equals(title, spinner.getSelectedItem().toString())) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        RegistrationTypeData registrationTypeData = (RegistrationTypeData) obj;
        if (registrationTypeData != null) {
            TextView textView = this.rootView.findViewById(R.id.txt_price);
            StringBuilder sb = new StringBuilder();
            sb.append('$');
            StringBuilder sb2 = new StringBuilder();
            // The pattern built here is %.2f, so a price of 12.5 displays as $12.50. String.format
            // uses the default locale, so the decimal separator follows the device settings.
            sb2.append("%.");
            sb2.append(2);
            sb2.append('f');
            String format = String.format(sb2.toString(), Arrays.copyOf(new Object[]{Double.valueOf(registrationTypeData.getPrice())}, 1));
            sb.append(format);
            textView.setText(sb.toString());
            return;
        }
        TextView textView2 = this.rootView.findViewById(R.id.txt_price);
        // When no title matches the selection, $- replaces whatever price was shown before.
        textView2.setText("$-");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
