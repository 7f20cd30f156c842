// Stand-in for pdfium-android's PdfiumCore, whose native core (libpdfium, JNI) cannot load on a
// JVM. Only the members the PDF viewer library calls: it opens the document, counts its pages from
// their /Type /Page objects, takes each page's size from its /MediaBox (A4 when it has none) and
// draws the pages blank (white). Links, bookmarks and metadata are empty. The rest of
// pdfium-android and the viewer library are the real ones.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])([^>]*?/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+))?");
    private final Map<PdfDocument, List<Size>> pages = new WeakHashMap<>();
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The password is ignored here, so an encrypted file is neither decrypted nor refused, unlike
     * real Pdfium, which rejects a missing or wrong password. Only the missing "%PDF-" header
     * throws.
     */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        List<Size> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            boolean box = page.group(1) != null;
            float width = box ? Float.parseFloat(page.group(4)) - Float.parseFloat(page.group(2)) : 595;
            float height = box ? Float.parseFloat(page.group(5)) - Float.parseFloat(page.group(3)) : 842;
            sizes.add(new Size(Math.round(width * dpi / 72f), Math.round(height * dpi / 72f)));
        }
        PdfDocument document = new PdfDocument();
        pages.put(document, sizes);
        return document;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            PdfDocument document = newDocument(in.readAllBytes(), password);
            document.parcelFileDescriptor = fd;
            return document;
        }
    }

    public int getPageCount(PdfDocument document) {
        return pages.get(document).size();
    }

    public long openPage(PdfDocument document, int index) {
        document.mNativePagesPtr.put(index, (long) index);
        return index;
    }

    public Size getPageSize(PdfDocument document, int index) {
        return pages.get(document).get(index);
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int index, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument document) {
        pages.remove(document);
        document.mNativePagesPtr.clear();
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument document) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument document) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument document, int index) {
        return Collections.emptyList();
    }

    /**
     * This stub returns a copy of the given rectangle unchanged. The real call maps page
     * coordinates into the device area given by the start, size and rotation arguments.
     */
    public RectF mapRectToDevice(PdfDocument document, int index, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        return new RectF(coords);
    }
}
