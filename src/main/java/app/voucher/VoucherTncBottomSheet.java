/*
 * Shows a voucher's name, validity date and terms in a bottom sheet. onCreate reads the arguments,
 * and onCreateView builds the view from those fields, so onCreate has to run first.
 */
package app.voucher;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovik.hometeamns.R;

import java.text.ParseException;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog fragment showing a voucher's name, expiry date and terms. All three are read from the
 * arguments in onCreate, so any argument that is missing stays null.
 */
public final class VoucherTncBottomSheet extends BottomSheetDialogFragment {
  public String userName;
  public String validDate;
  public String termsText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // dialog style 0 with the bottom sheet theme
    setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
    Bundle args = getArguments();
    if (args != null) {
      userName = args.getString("NAME_PARAM");
      validDate = args.getString("DATE_PARAM");
      termsText = args.getString("TERMS_PARAM");
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    final View v = inflater.inflate(R.layout.voucher_tnc_bottom_sheet_dialog,
        container, false
    );
    final TextView txtName = v.findViewById(R.id.txt_voucher_tnc_name);
    Intrinsics.checkNotNullExpressionValue(txtName, "v.txt_voucher_tnc_name");
    // A missing name argument leaves this field null.
    txtName.setText(userName);

    ///convert to short year format
    String dateStr;
    try {
      if (false) {
        throw (ParseException) null;
      }
      // String.valueOf turns a missing date into the text "null" before parseDateSlash. A
      // ParseException leads to an empty date string. Other exceptions are not caught here.
      dateStr = AppUtilsKt.formatDateShortYear(
          AppUtilsKt.parseDateSlash(String.valueOf(validDate)));
    } catch (final ParseException e) {
      e.printStackTrace();
      dateStr = "";
    }

    ///show date part only if available
    if (dateStr.length() > 0) {

      final TextView txtDate = v.findViewById(R.id.txt_voucher_tnc_date);
      Intrinsics.checkNotNullExpressionValue(txtDate, "v.txt_voucher_tnc_date");
      txtDate.setVisibility(View.VISIBLE);

      // The full line and the date part are passed separately. This lets changeFontAndColor style
      // the date within "Valid until ..." using the light and medium fonts and the colour #222222.
      String headDate = "Valid until " + dateStr;
      Typeface helveticaNueueLight = requireActivity()
          .getResources()
          .getFont(R.font.helvetica_neue_light);
      Typeface helveticaNueueMedium = requireActivity()
          .getResources()
          .getFont(R.font.helvetica_neue_medium);
      TextView txtHeadDate = v.findViewById(R.id.txt_voucher_tnc_date);
      Intrinsics.checkNotNullExpressionValue(txtHeadDate, "v.txt_voucher_tnc_date");
      AppUtilsKt.changeFontAndColor(txtHeadDate, headDate, dateStr,
          helveticaNueueLight, helveticaNueueMedium,
          "#222222", null
      );
    }
    else {
      final TextView txtDate = v.findViewById(R.id.txt_voucher_tnc_date);
      Intrinsics.checkNotNullExpressionValue(txtDate, "v.txt_voucher_tnc_date");
      txtDate.setVisibility(View.GONE);
    }

    TextView txtTerms = v.findViewById(R.id.txt_voucher_tnc_terms);
    Intrinsics.checkNotNullExpressionValue(txtTerms, "v.txt_voucher_tnc_terms");
    // A missing terms argument becomes the text "null" before it is rendered as HTML.
    AppUtilsKt.setHtmlText(txtTerms, String.valueOf(termsText));

    return v;
  }

  @Override
  public void onDestroy() {
    // Only calls the superclass.
    super.onDestroy();
  }
}
