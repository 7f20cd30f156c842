package app.biometric;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.internal.operators.observable.ObservableCreate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.util.AppUtilsKt;
import support.ViewUtils;
import y2.a0;
import y2.c0;
import y2.y;

/**
 * Builds its own client from the one passed in, so the caller's client keeps its original
 * settings.
 */
public final class HttpFileDownloader {
    public y2.x client;

    public HttpFileDownloader(y2.x okHttpClient) {
        x2.h.b.d.e(okHttpClient, "okHttpClient");
        x2.h.b.d.f(okHttpClient, "okHttpClient");
        // Copies every setting of the given client, then replaces two of its timeouts with 30 seconds
        y2.x.a_2 builder = new y2.x.a_2();
        builder.a = okHttpClient.j;
        builder.b = okHttpClient.k;
        AppUtilsKt.addAll(builder.c_3, okHttpClient.l_2);
        AppUtilsKt.addAll(builder.d_4, okHttpClient.m);
        builder.e = okHttpClient.n;
        builder.f = okHttpClient.o_2;
        builder.g_2 = okHttpClient.p;
        builder.h = okHttpClient.q;
        builder.i = okHttpClient.r_2;
        builder.j = okHttpClient.s_2;
        builder.k = okHttpClient.t;
        builder.l = okHttpClient.u;
        builder.m = okHttpClient.v;
        builder.n = okHttpClient.w;
        builder.o_2 = okHttpClient.x_2;
        builder.p = okHttpClient.y;
        builder.q = okHttpClient.z;
        builder.r_2 = okHttpClient.A;
        builder.s_2 = okHttpClient.B;
        builder.t = okHttpClient.C;
        builder.u = okHttpClient.D;
        builder.v = okHttpClient.E;
        builder.w = okHttpClient.F;
        builder.x_2 = okHttpClient.G;
        builder.y = okHttpClient.H;
        builder.z = okHttpClient.I;
        builder.A = okHttpClient.J;
        builder.B = okHttpClient.K;
        builder.C = okHttpClient.L;
        // The same 30-second value goes into both builder.x_2 and builder.y; the other copied
        // settings stay as they were.
        long timeout = 30;
        TimeUnit unit = TimeUnit.SECONDS;
        x2.h.b.d.f(unit, "unit");
        builder.x_2 = y2.e0.c.b("timeout", timeout, unit);
        x2.h.b.d.f(unit, "unit");
        builder.y = y2.e0.c.b("timeout", timeout, unit);
        this.client = new y2.x(builder);
    }

    /**
     * Each subscription sends a new GET and rewrites the file; nothing runs until someone
     * subscribes.
     */
    public final v2.a.c<Integer> downloadToFile(final String url, final File file) {
        x2.h.b.d.e(url, "url");
        x2.h.b.d.e(file, "file");

        // Emits the download progress in percent, then completes
        v2.a.e onSubscribe = new v2.a.e<Integer>() {
            @Override
            public final void a(v2.a.d<Integer> emitter) throws IOException {
                x2.h.b.d.e(emitter, "emitter");

                y.a_2 builder = new y.a_2();
                builder.e(url);
                y request = builder.a();
                y2.x httpClient = HttpFileDownloader.this.client;
                Objects.requireNonNull(httpClient);
                x2.h.b.d.f(request, "request");
                a0 response = FirebasePerfOkHttpClient.execute(new y2.e0.g.e(httpClient, request, false));
                c0 responseBody = response.p;
                int respCode = response.m;
                // Any status outside 200..299, or a missing body, is thrown from inside the create
                // block, so ObservableCreate reports it to the subscriber as onError.
                if (respCode < 200 || respCode >= 300 || responseBody == null) {
                    throw new IllegalArgumentException(ViewUtils.stringBuilderOf("Error occurred when do http get ")
                            .append(url).toString());
                }
                long contentLength = responseBody.c();
                InputStream input = responseBody.p().N();
                // FileOutputStream truncates an existing file, so a repeated download replaces the
                // content instead of appending.
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // Copies in chunks of up to 8192 bytes, and emits one progress value per
                    // chunk.
                    byte[] buffer = new byte[8192];
                    int read = input.read(buffer);
                    int total = 0;
                    while (read >= 0) {
                        output.write(buffer, 0, read);
                        total += read;
                        // The next read happens before the emit, so the value for the last chunk
                        // is sent and then the loop ends at -1; an empty body emits nothing and
                        // just completes.
                        read = input.read(buffer);
                        // The long cast keeps total * 100 from overflowing int. For example, 8192
                        // of 16384 bytes gives 819200 / 16384 = 50.
                        Integer progress = (int) ((long) total * 100 / contentLength);
                        ((ObservableCreate.CreateEmitter) emitter).d(progress);
                    }
                } catch (Throwable throwable) {
                    try {
                        // The original error is rethrown after the output is closed, and
                        // closeFinally is given that error.
                        throw throwable;
                    } finally {
                        AppUtilsKt.closeFinally(output, throwable);
                    }
                }
                AppUtilsKt.closeFinally(output, null);
                ((ObservableCreate.CreateEmitter) emitter).b();
            }
        };
        ObservableCreate cnt = new ObservableCreate<>(onSubscribe);
        x2.h.b.d.d(cnt, "Observable.create<Int> {…)\n            }\n        }");
        return cnt;
    }

    /**
     * Same flow as downloadToFile, but the output stream comes from the ContentResolver for the
     * given Uri.
     */
    public final v2.a.c<Integer> downloadToUri(final String url, final ContentResolver contentResolver, final Uri uri) {
        x2.h.b.d.e(url, "url");
        x2.h.b.d.e(contentResolver, "contentResolver");
        x2.h.b.d.e(uri, "uri");

        // Emits the download progress in percent, then completes
        v2.a.e onSubscribe = new v2.a.e<Integer>() {
            @Override
            public final void a(v2.a.d<Integer> emitter) throws IOException {
                x2.h.b.d.e(emitter, "emitter");

                y.a_2 builder = new y.a_2();
                builder.e(url);
                y request = builder.a();
                y2.x httpClient = HttpFileDownloader.this.client;
                Objects.requireNonNull(httpClient);
                x2.h.b.d.f(request, "request");
                a0 response = FirebasePerfOkHttpClient.execute(new y2.e0.g.e(httpClient, request, false));
                c0 responseBody = response.p;
                int respCode = response.m;
                if (respCode < 200 || respCode >= 300 || responseBody == null) {
                    throw new IllegalArgumentException(ViewUtils.stringBuilderOf("Error occurred when do http get ")
                            .append(url).toString());
                }
                long contentLength = responseBody.c();
                InputStream input = responseBody.p().N();
                // openOutputStream can return null; in that case the loop below still reads the
                // body and emits progress but writes nothing.
                OutputStream output = contentResolver.openOutputStream(uri);
                try {
                    byte[] buffer = new byte[8192];
                    int read = input.read(buffer);
                    int total = 0;
                    while (read >= 0) {
                        if (output != null) {
                            output.write(buffer, 0, read);
                        }
                        total += read;
                        read = input.read(buffer);
                        Integer progress = (int) ((long) total * 100 / contentLength);
                        ((ObservableCreate.CreateEmitter) emitter).d(progress);
                    }
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        AppUtilsKt.closeFinally(output, throwable);
                    }
                }
                AppUtilsKt.closeFinally(output, null);
                ((ObservableCreate.CreateEmitter) emitter).b();
            }
        };
        ObservableCreate cnt = new ObservableCreate<>(onSubscribe);
        x2.h.b.d.d(cnt, "Observable.create<Int> {…)\n            }\n        }");
        return cnt;
    }
}
