/*
 * Shared single instance whose page-change handler does nothing with the page or page count.
 */
package app.ui;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

public final class PdfNoOpScrollListener implements OnPageChangeListener {
    public static final PdfNoOpScrollListener instance = new PdfNoOpScrollListener();

    @Override
    public final void onPageChanged(int page, int pageCount) {
    }
}
