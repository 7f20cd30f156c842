package app.registration.ui;

import android.graphics.ImageDecoder;

/** Requests a mutable Bitmap when decoding an image */
public final class MutableImageHeaderListener implements android.graphics.ImageDecoder.OnHeaderDecodedListener {
  public static final MutableImageHeaderListener INSTANCE = new MutableImageHeaderListener();

  @Override
  public void onHeaderDecoded(
          ImageDecoder decode,
          ImageDecoder.ImageInfo imageInfo,
          ImageDecoder.Source source){
    // set the flag for mutable Bitmap
    decode.setMutableRequired(true);
  }
}
