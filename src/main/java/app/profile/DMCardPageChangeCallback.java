/*
 * Fills the card screen's detail area for whichever pager page becomes selected. The area has
 * three parts: a timestamp line, a QR block and a download hint. The QR source is picked in a
 * fixed order: an image URL first, then a base64 image, then a code generated locally from text.
 * If none of these is present, the block is hidden. The download hint is shown only when the card
 * has a URL, a description and a label. Its click opens WebViewActivity with that URL.
 */
package app.profile;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.profile.DMCardActivity;

import java.util.Hashtable;
import java.util.Map;

import app.util.AppUtilsKt;

public final class DMCardPageChangeCallback extends ViewPager2.OnPageChangeCallback {
  public final DMCardActivity dmCardActivity;

  @Override
  public void onPageSelected(int pos) {
    // Positions outside the activity's card list leave every view as it was.
    if (dmCardActivity.cards.size() > pos) {
      final String timeStamp = dmCardActivity.cards.get(pos).getTimeStamp();
      // Throughout this method, an empty string and the literal text "null" both count as "no
      // value".
      if (!Intrinsics.areEqual(timeStamp, "") && !Intrinsics.areEqual(timeStamp, "null")) {
        final TextView txtTimeStamp = (TextView) dmCardActivity.findCachedViewById(R.id.txt_dm_timestamp);
        Intrinsics.checkNotNullExpressionValue(txtTimeStamp, "txt_dm_timestamp");
        txtTimeStamp.setText(timeStamp);
        // The same view is looked up again to make it visible after its text is set.
        final TextView txtTimeStamp1 = (TextView) dmCardActivity.findCachedViewById(R.id.txt_dm_timestamp);
        Intrinsics.checkNotNullExpressionValue(txtTimeStamp1, "txt_dm_timestamp");
        txtTimeStamp1.setVisibility(View.VISIBLE);
      } else {
        final TextView txtTimeStamp = (TextView) dmCardActivity.findCachedViewById(R.id.txt_dm_timestamp);
        Intrinsics.checkNotNullExpressionValue(txtTimeStamp, "txt_dm_timestamp");
        txtTimeStamp.setVisibility(View.GONE);
      }

      // All card fields are read up front. This lets the click listener below capture ctaURL as a
      // final local.
      final String qrURL = dmCardActivity.cards.get(pos).getQrURL();
      final String qrImage = dmCardActivity.cards.get(pos).getQrImage();
      final String qrText = dmCardActivity.cards.get(pos).getQrText();
      final String ctaURL = dmCardActivity.cards.get(pos).getCtaURL();
      final String cardDescription = dmCardActivity.cards.get(pos).getCardDescription();
      final String ctaLabel = dmCardActivity.cards.get(pos).getCtaLabel();

      ///display qr code
      if (!Intrinsics.areEqual(qrURL, "") && !Intrinsics.areEqual(qrURL, "null")) {
        ///display qr url
        final TextView txtScanQr = (TextView) dmCardActivity.findCachedViewById(R.id.txt_scan_qr);
        Intrinsics.checkNotNullExpressionValue(txtScanQr, "txt_scan_qr");
        txtScanQr.setVisibility(View.VISIBLE);
        final FrameLayout cardQr = (CardView) dmCardActivity.findCachedViewById(R.id.card_qr);
        Intrinsics.checkNotNullExpressionValue(cardQr, "card_qr");
        cardQr.setVisibility(View.VISIBLE);
        final ImageView imgQr = (ImageView) dmCardActivity
            .findCachedViewById(R.id.img_dm_qr);
        Intrinsics.checkNotNullExpressionValue(imgQr, "img_dm_qr");

        // The image is loaded from the URL into the QR view. The label and the card are made
        // visible before the load is started.
        AppUtilsKt.loadImage(imgQr, qrURL,
            dmCardActivity
        );
      } else if (!Intrinsics.areEqual(qrImage, "") && !Intrinsics.areEqual(
          qrImage, "null")
      ) {
        ///display qr base64
        final TextView txtScanQr = (TextView) dmCardActivity.findCachedViewById(R.id.txt_scan_qr);
        Intrinsics.checkNotNullExpressionValue(txtScanQr, "txt_scan_qr");
        txtScanQr.setVisibility(View.VISIBLE);
        final FrameLayout cardQr = (CardView) dmCardActivity.findCachedViewById(R.id.card_qr);
        Intrinsics.checkNotNullExpressionValue(cardQr, "card_qr");
        cardQr.setVisibility(View.VISIBLE);
        final ImageView imgQr = (ImageView) dmCardActivity
            .findCachedViewById(R.id.img_dm_qr);
        Intrinsics.checkNotNullExpressionValue(imgQr, "img_dm_qr");
        // Used only when qrURL is absent. The QR picture comes from the base64 data instead of a
        // URL.
        AppUtilsKt.loadImageBase64(imgQr, qrImage);
      } else if (!Intrinsics.areEqual(qrText, "") && !Intrinsics.areEqual(
          qrText, "null")
      ) {
        // Used only when neither a URL nor base64 data is present. The QR bitmap is built locally
        // from qrText with ZXing.
        try {
          final Map hints = new Hashtable<>();
          // Level H is ZXing's highest error-correction level. The margin is the quiet zone, given
          // in modules.
          hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
          hints.put(EncodeHintType.MARGIN, Integer.valueOf(2));
          // A 600 by 600 pixel target is requested, but the loops below use the matrix's own width
          // and height.
          final int size = 600;
          final BarcodeFormat barcodeFormat = BarcodeFormat.QR_CODE;
          com.google.zxing.common.BitMatrix bitMatrix;
          try {
            if (false) {
              throw (WriterException) null;
            }
            bitMatrix = (new com.google.zxing.MultiFormatWriter()).encode(qrText, barcodeFormat, size, size, hints);
          } catch (WriterException e) {
            // Any other exception from encode is rethrown wrapped as a WriterException. The outer
            // catch handles both kinds the same way.
            throw e;
          } catch (Exception e) {
            throw new WriterException(e);
          }
          // The pixel array is row-major. For example, the module at (3, 2) in a 600-wide matrix
          // goes to index 2 * 600 + 3 = 1203.
          final int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
          final int height = bitMatrix.getHeight();

          for (int y = 0; y < height; ++y) {
            final int offset = y * bitMatrix.getWidth();

            for (int x = 0; x < bitMatrix.getWidth(); ++x) {
              // Set modules become opaque black (0xFF000000) and unset modules opaque white
              // (0xFFFFFFFF) in ARGB_8888.
              pixels[offset + x] =
                  (bitMatrix.get(x, y)) ? -0x1000000 : -0x1;
            }
          }

          final Bitmap qrBitmap = Bitmap.createBitmap(
              bitMatrix.getWidth(), bitMatrix.getHeight(),
              Bitmap.Config.ARGB_8888
          );
          // The stride equals the matrix width, matching how the pixel array was filled row by
          // row.
          qrBitmap.setPixels(
              pixels, 0, bitMatrix.getWidth(), 0, 0,
              bitMatrix.getWidth(), bitMatrix.getHeight()
          );
          final TextView txtScanQr = (TextView) dmCardActivity.findCachedViewById(R.id.txt_scan_qr);
          Intrinsics.checkNotNullExpressionValue(txtScanQr, "txt_scan_qr");
          txtScanQr.setVisibility(View.VISIBLE);
          final FrameLayout cardQr = (CardView) dmCardActivity.findCachedViewById(R.id.card_qr);
          Intrinsics.checkNotNullExpressionValue(cardQr, "card_qr");
          cardQr.setVisibility(View.VISIBLE);
          ((ImageView) dmCardActivity
              .findCachedViewById(R.id.img_dm_qr)).setImageBitmap(qrBitmap);
        } catch (Exception e) {
          // The views are only shown after the bitmap is built, so on a failure the QR label and
          // card are hidden here instead.
          e.printStackTrace();
          final TextView txtScanQr = (TextView) dmCardActivity.findCachedViewById(R.id.txt_scan_qr);
          Intrinsics.checkNotNullExpressionValue(txtScanQr, "txt_scan_qr");
          txtScanQr.setVisibility(View.GONE);
          final FrameLayout cardQr = (CardView) dmCardActivity.findCachedViewById(R.id.card_qr);
          Intrinsics.checkNotNullExpressionValue(cardQr, "card_qr");
          cardQr.setVisibility(View.GONE);
        }
      } else {
        // With no QR source at all, both the label and the card are hidden.
        final TextView txtScanQr = (TextView) dmCardActivity.findCachedViewById(R.id.txt_scan_qr);
        Intrinsics.checkNotNullExpressionValue(txtScanQr, "txt_scan_qr");
        txtScanQr.setVisibility(View.GONE);
        final FrameLayout cardQr = (CardView) dmCardActivity.findCachedViewById(R.id.card_qr);
        Intrinsics.checkNotNullExpressionValue(cardQr, "card_qr");
        cardQr.setVisibility(View.GONE);
      }

      ///display cta url
      if (Intrinsics.areEqual(ctaURL, "") || Intrinsics.areEqual(ctaURL, "null") ||
          Intrinsics.areEqual(cardDescription, "") || Intrinsics.areEqual(
          cardDescription, "null"
      ) ||
          Intrinsics.areEqual(ctaLabel, "") || Intrinsics.areEqual(ctaLabel, "null")
      ) {
        ///no valid url or download description
        final RelativeLayout rltDownloadHint = (RelativeLayout) dmCardActivity
            .findCachedViewById(R.id.rlt_download_hint);
        // A card missing any of the three values gets no download hint. Its text is cleared so
        // another page's description and label do not linger.
        Intrinsics.checkNotNullExpressionValue(rltDownloadHint, "rlt_download_hint");
        rltDownloadHint.setVisibility(View.GONE);
        final TextView txtDownloadDescription = (TextView) dmCardActivity
            .findCachedViewById(R.id.txt_download_description);
        Intrinsics.checkNotNullExpressionValue(txtDownloadDescription, "txt_download_description");
        txtDownloadDescription.setText("");
        final TextView txtCtaLabel = (TextView) dmCardActivity
            .findCachedViewById(R.id.txt_cta_label);
        Intrinsics.checkNotNullExpressionValue(txtCtaLabel, "txt_cta_label");
        txtCtaLabel.setText("");
      } else {
        ///valid url
        final RelativeLayout rltDownloadHint = (RelativeLayout) dmCardActivity
            .findCachedViewById(R.id.rlt_download_hint);
        Intrinsics.checkNotNullExpressionValue(rltDownloadHint, "rlt_download_hint");
        // The hint is shown only when the URL, description and label are all present.
        rltDownloadHint.setVisibility(View.VISIBLE);
        final TextView txtDownloadDescription = (TextView) dmCardActivity
            .findCachedViewById(R.id.txt_download_description);
        Intrinsics.checkNotNullExpressionValue(txtDownloadDescription, "txt_download_description");
        txtDownloadDescription.setText(cardDescription);
        final TextView txtCtaLabel = (TextView) dmCardActivity
            .findCachedViewById(R.id.txt_cta_label);
        Intrinsics.checkNotNullExpressionValue(txtCtaLabel, "txt_cta_label");
        txtCtaLabel.setText(ctaLabel);
        ((RelativeLayout) dmCardActivity.findCachedViewById(R.id.rlt_download_hint))
            .setOnClickListener(new View.OnClickListener() {
              // A new listener replaces the previous one on every selection, so a click always
              // opens the URL of the page last selected with a valid hint.
              @Override
              public final void onClick(View it) {
                final Intent nextPage = new Intent(
                    DMCardPageChangeCallback.this.dmCardActivity,
                    WebViewActivity.class
                );
                // Extras for WebViewActivity: the analytics module name, the target URL, and type
                // 1.
                nextPage.putExtra("firebase_module", "card_download");
                nextPage.putExtra("url", ctaURL);
                nextPage.putExtra("type", 1);
                DMCardPageChangeCallback.this.dmCardActivity.startActivity(nextPage);
              }
            });
      }
    }

  }

  /**
   * The pager needs this callback registered to deliver selections. It reads the activity's cards
   * list on each selection, so the list may change after construction.
   */
  public DMCardPageChangeCallback(DMCardActivity activity) {

    this.dmCardActivity = activity;
  }
}
