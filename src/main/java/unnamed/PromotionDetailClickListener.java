/*
 * Click handler for the promotion detail screen, where caseIndex picks an action on the
 * PromotionDetailActivity in activity. Cases 3 and 4 change the activity's voucherCount and redraw
 * the count and both totals: 3 raises it while below quantity, and 4 lowers it unless it is 1.
 * Case 1 passes the count on to PromotionCPActivity, or scrolls down when the count is zero. Case
 * 0 exits and case 2 opens the card screen.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.DMCardActivity;
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity;
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity;

import java.util.Arrays;

public final class PromotionDetailClickListener implements View.OnClickListener {
    // Selects which of the click handlers sharing this class runs.
    public final int caseIndex;
    public final Object activity;

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                ((PromotionDetailActivity) activity).getAppExitHelper().exit();
                return;
            case 1:
                // A count of 0 does not start PromotionCPActivity. It scrolls the NestedScrollView
                // to the height of its first child, the bottom of the content.
                if (((PromotionDetailActivity) activity).voucherCount != 0) {
                    // The id extra goes through String.valueOf, so a missing extra is sent as the
                    // text "null"; dealType is forwarded as read, null included.
                    String id = String.valueOf(((PromotionDetailActivity) activity).getIntent().getStringExtra("id"));
                    String dealType = ((PromotionDetailActivity) activity).getIntent().getStringExtra("dealType");
                    Intent intent = new Intent((PromotionDetailActivity) activity, PromotionCPActivity.class);
                    intent.putExtra("dealType", dealType);
                    intent.putExtra("id", id);
                    intent.putExtra("quantity", ((PromotionDetailActivity) activity).voucherCount);
                    ((PromotionDetailActivity) activity).startActivity(intent);
                } else
                    ((NestedScrollView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.nested_scroll_promotion)).smoothScrollTo(0, ((NestedScrollView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.nested_scroll_promotion)).getChildAt(0).getHeight());
                return;
            case 2:
                // The analytics event is skipped when firebaseAnalytics is null, but
                // DMCardActivity still opens.
                if (((PromotionDetailActivity) activity).firebaseAnalytics != null) {
                    ((PromotionDetailActivity) activity).firebaseAnalytics.logEvent("card_redemption_ecard_button_click", new Bundle());
                }
                Intent intent = new Intent((PromotionDetailActivity) activity, DMCardActivity.class);
                ((PromotionDetailActivity) activity).startActivity(intent);
                return;
            case 3:
                // Increments only while voucherCount is below quantity, so at the cap the click
                // changes no text.
                if (((PromotionDetailActivity) activity).voucherCount < ((PromotionDetailActivity) activity).quantity) {

                    ((PromotionDetailActivity) activity).voucherCount = ((PromotionDetailActivity) activity).voucherCount + 1;

                    TextView txt_voucher_num = (TextView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.txt_voucher_num);
                    txt_voucher_num.setText(String.valueOf(((PromotionDetailActivity) activity).voucherCount));

                    double price = ((PromotionDetailActivity) activity).voucherPrice;
                    TextView txt_voucher_price = (TextView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.txt_voucher_price);
                    // A voucherPrice of -1.0 blanks the price. Otherwise the total is voucherPrice
                    // times the new count to two decimals, so 12.5 with a count of 3 gives
                    // "$37.50".
                    if (price == -1.0) {
                        txt_voucher_price.setText("");
                    } else {
                        StringBuilder priceBuilder = new StringBuilder();
                        priceBuilder.append('$');
                        Object[] formatArgs = new Object[1];
                        formatArgs[0] = Double.valueOf(((PromotionDetailActivity) activity).voucherPrice * ((PromotionDetailActivity) activity).voucherCount);
                        // String.format without a Locale uses the device default, so the decimal
                        // separator follows device settings.
                        String formattedPrice = String.format("%.2f", Arrays.copyOf(formatArgs, 1));
                        priceBuilder.append(formattedPrice);
                        txt_voucher_price.setText(priceBuilder.toString());
                    }

                    double prevPrice = ((PromotionDetailActivity) activity).originalPrice;
                    TextView txt_voucher_original_price = (TextView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.txt_voucher_original_price);
                    // originalPrice follows the same rule: -1.0 blanks it, and any other value is
                    // multiplied by the new count.
                    if (prevPrice == -1.0) {
                        txt_voucher_original_price.setText("");
                    } else {
                        String format = "$" + String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(((PromotionDetailActivity) activity).originalPrice * ((PromotionDetailActivity) activity).voucherCount)}, 1));
                        txt_voucher_original_price.setText(format);
                    }
                }
                return;
            case 4:
                // Decrements unless the count is exactly 1, then redraws the same three texts as
                // the increment case.
                if (((PromotionDetailActivity) activity).voucherCount != 1) {
                    ((PromotionDetailActivity) activity).voucherCount = ((PromotionDetailActivity) activity).voucherCount - 1;

                    TextView txt_voucher_num = (TextView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.txt_voucher_num);
                    txt_voucher_num.setText(String.valueOf(((PromotionDetailActivity) activity).voucherCount));

                    double price = ((PromotionDetailActivity) activity).voucherPrice;
                    TextView txt_voucher_price = (TextView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.txt_voucher_price);
                    if (price == -1.0) {
                        txt_voucher_price.setText("");
                    } else {
                        String format = "$" + String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(((PromotionDetailActivity) activity).voucherPrice * ((PromotionDetailActivity) activity).voucherCount)}, 1));
                        txt_voucher_price.setText(format);
                    }

                    double prevPrice = ((PromotionDetailActivity) activity).originalPrice;
                    TextView txt_voucher_original_price = (TextView) ((PromotionDetailActivity) activity).findCachedViewById(R.id.txt_voucher_original_price);
                    if (prevPrice == -1.0) {
                        txt_voucher_original_price.setText("");
                    } else {
                        String format = "$" + String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(((PromotionDetailActivity) activity).originalPrice * ((PromotionDetailActivity) activity).voucherCount)}, 1));
                        txt_voucher_original_price.setText(format);
                    }
                }
                return;
        }

        // Unknown caseIndex values throw a NullPointerException.
        throw null;
    }

    public PromotionDetailClickListener(int caseIndex, Object activity) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }
}
