/*
 * Shared, stateless page-change listener for the PDF viewer that ignores every page change.
 */
package app.villa.access2;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

public final class NoOpPageListener implements OnPageChangeListener {
   public static final NoOpPageListener instance = new NoOpPageListener();

   @Override
   public final void onPageChanged(int position, int count) {
   }
}
