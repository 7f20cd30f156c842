package app.ui;

import a.d.a.a.g.d;

/**
 * Stateless shared instance; both arguments are ignored.
 */
public final class PdfNoOpScrollListener implements d {
    public static final PdfNoOpScrollListener instance = new PdfNoOpScrollListener();

    @Override
    public final void a(int page, int pageCount) {
    }
}
