/*
 * ImageDecoder header callback that marks each decode it is attached to as requiring a mutable
 * result, so the decoded bitmap can be changed afterwards.
 */
package app.family.member;

import android.graphics.ImageDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class MutableImageDecoderListener implements ImageDecoder.OnHeaderDecodedListener {
    /**
     * A single shared instance is enough because the listener holds no state.
     */
    public static final MutableImageDecoderListener INSTANCE = new MutableImageDecoderListener();

    @Override
    public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        Intrinsics.checkParameterIsNotNull(decoder, "decoder");
        Intrinsics.checkParameterIsNotNull(info, "<anonymous parameter 1>");
        Intrinsics.checkParameterIsNotNull(source, "<anonymous parameter 2>");
        decoder.setMutableRequired(true);
    }
}
