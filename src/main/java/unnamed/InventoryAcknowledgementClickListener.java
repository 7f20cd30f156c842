/*
 * Handles two clicks on the inventory acknowledgement screen: mode 0 expands or collapses a
 * terms-and-conditions section, with host as the root View, and mode 1 starts a PDF download, with
 * host as the InventoryAcknowledgementFragment. The toggle keeps its open or closed state in the
 * header's view tag rather than in a field. The download path validates the fragment's pdfUrl and
 * checks storage or media permission by SDK level. It then either calls downloadInventoryPdf at
 * once or launches a permission request through one of the fragment's launchers and returns
 * without downloading.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.villa.access.fragment.InventoryAcknowledgementFragment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class InventoryAcknowledgementClickListener implements View.OnClickListener {

    public final int mode;
    public final Object host;

    public InventoryAcknowledgementClickListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Both toggle branches set the arrow view and its drawable, which are then applied once
        // after the if/else.
        ImageView arrow;
        int arrowRes;
        switch (mode) {
            case 0:
                RelativeLayout header = ((View) host).findViewById(R.id.rlt_inventory_terms_conditions_header);
                Intrinsics.checkNotNullExpressionValue(header, "view.rlt_inventory_terms_conditions_header");
                Object tag = header.getTag();
                // Tag 1 means expanded; any other tag, including the null of a header never
                // clicked, counts as collapsed. So the first click sets tag 1, shows the text and
                // an up arrow, and the next sets tag 0, hides it and shows a down arrow.
                if (Intrinsics.areEqual(tag, 1)) {
                    // Collapse
                    RelativeLayout header2 = ((View) host).findViewById(R.id.rlt_inventory_terms_conditions_header);
                    Intrinsics.checkNotNullExpressionValue(header2, "view.rlt_inventory_terms_conditions_header");
                    header2.setTag(0);
                    TextView termsContent = ((View) host).findViewById(R.id.txt_inventory_terms_conditions);
                    Intrinsics.checkNotNullExpressionValue(termsContent, "view.txt_inventory_terms_conditions");
                    termsContent.setVisibility(View.GONE);
                    arrow = ((View) host).findViewById(R.id.img_inventory_terms_conditions_arrow);
                    arrowRes = R.drawable.ic_down_arrow;
                } else {
                    // Expand
                    RelativeLayout header2 = ((View) host).findViewById(R.id.rlt_inventory_terms_conditions_header);
                    Intrinsics.checkNotNullExpressionValue(header2, "view.rlt_inventory_terms_conditions_header");
                    header2.setTag(1);
                    TextView termsContent = ((View) host).findViewById(R.id.txt_inventory_terms_conditions);
                    Intrinsics.checkNotNullExpressionValue(termsContent, "view.txt_inventory_terms_conditions");
                    termsContent.setVisibility(View.VISIBLE);
                    arrow = ((View) host).findViewById(R.id.img_inventory_terms_conditions_arrow);
                    arrowRes = R.drawable.ic_arrow_up;
                }
                arrow.setImageResource(arrowRes);
                break;
            case 1:

                // The URL must match Patterns.WEB_URL as a whole and contain ".pdf" anywhere in
                // it. String.valueOf turns a null pdfUrl into the text "null", which has no ".pdf"
                // and so leads to the "Invalid File." toast.
                if (Patterns.WEB_URL.matcher(String.valueOf(((InventoryAcknowledgementFragment) host).pdfUrl)).matches() && String.valueOf(((InventoryAcknowledgementFragment) host).pdfUrl).contains(".pdf")) {
                    ((InventoryAcknowledgementFragment) host).downloadUrl = String.valueOf(((InventoryAcknowledgementFragment) host).pdfUrl);
                    InventoryAcknowledgementFragment fragment = ((InventoryAcknowledgementFragment) host);
                    String url = String.valueOf(fragment.pdfUrl);
                    int sdkInt = Build.VERSION.SDK_INT;
                    // API 29 and above takes the scoped-storage branch; below 29, both write and
                    // read external storage must already be granted.
                    boolean isScopedStorage = sdkInt >= 29;

                    if (!isScopedStorage) {
                        // checkSelfPermission returns 0 for a granted permission, so a non-zero
                        // result for either one triggers the two-permission request.
                        if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                            ActivityResultLauncher<String[]> multiplePermissionsLauncher = fragment.multiplePermissionsLauncher;
                            if (multiplePermissionsLauncher != null) {
                                String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                                // The request is launched and onClick returns, so no download
                                // happens on this click.
                                multiplePermissionsLauncher.launch(permissions);
                                return;
                            }

                            // A null multi-permission launcher fails with Kotlin's
                            // uninitialized-property exception, named startActivityResultLaunch.
                            Intrinsics.throwUninitializedPropertyAccessException("startActivityResultLaunch");
                            throw null;
                        }

                        fragment.downloadInventoryPdf(url);
                    } else {
                        Context context = fragment.requireContext();
                        boolean granted;
                        // API 33 and above checks READ_MEDIA_IMAGES, and API 29 to 32 checks
                        // READ_EXTERNAL_STORAGE; on API 31, for example, write permission is never
                        // tested.
                        if (sdkInt >= 33) {
                            granted = ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") == 0;
                        } else {
                            granted = ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == 0;
                        }

                        if (granted) {
                            fragment.downloadInventoryPdf(url);
                        } else {
                            // Both SDK sub-branches use the single-permission launcher and request
                            // the same permission that was just checked.
                            ActivityResultLauncher<String> permissionLauncher = fragment.permissionLauncher;
                            if (sdkInt >= 33) {
                                if (permissionLauncher != null) {
                                    permissionLauncher.launch("android.permission.READ_MEDIA_IMAGES");
                                    return;
                                }

                                // A null single-permission launcher fails with the
                                // uninitialized-property exception named
                                // startActivityResultLaunch2, on either SDK sub-branch.
                                Intrinsics.throwUninitializedPropertyAccessException("startActivityResultLaunch2");
                                throw null;
                            } else if (permissionLauncher != null) {
                                permissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE"
                                );
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("startActivityResultLaunch2");
                                throw null;
                            }
                        }
                    }
                } else {
                    Context context = ((InventoryAcknowledgementFragment) host).requireContext();
                    Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                    // Reached when the URL is not a web URL or has no ".pdf" in it.
                    GlobalFunctionKt.showShortToast(context, "Invalid File.");
                }
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }

}
