/*
 * Downloads a URL with OkHttp and writes the body to a File or to a ContentResolver Uri, reporting
 * progress as an RxJava Observable of percentages. The constructor derives a client with 30-second
 * call and connect timeouts. Each subscription builds a new request and runs it synchronously on
 * the subscribing thread. It then streams the body in 8 KB chunks and emits one percentage per
 * chunk before completing. Non-2xx responses, missing bodies and I/O failures end the stream with
 * onError, and the response is closed in every case.
 */
package app.biometric;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.util.AppUtilsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpFileDownloader {
    /**
     * The field is public and reassignable, and subscribe reads it at subscription time. A null
     * value makes requireNonNull throw, which reaches the subscriber as onError.
     */
    public OkHttpClient client;

    public HttpFileDownloader(OkHttpClient okHttpClient) {
        Intrinsics.checkNotNullParameter(okHttpClient, "okHttpClient");
        // Copies every setting of the given client, then replaces two of its timeouts with 30
        // seconds: the call timeout and the connect timeout. The other copied settings stay as
        // they were.
        long timeout = 30;
        TimeUnit unit = TimeUnit.SECONDS;
        this.client = okHttpClient.newBuilder()
                .callTimeout(timeout, unit)
                .connectTimeout(timeout, unit)
                .build();
    }

    /**
     * Returns a cold Observable: nothing is requested until subscription, and each subscriber
     * triggers its own download, which overwrites the file.
     */
    public final Observable<Integer> download(final String url, final File file) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(file, "file");

        // Emits the download progress in percent, then completes
        ObservableOnSubscribe<Integer> onSubscribe = new ObservableOnSubscribe<Integer>() {
            @Override
            public final void subscribe(ObservableEmitter<Integer> emitter) throws IOException {
                Intrinsics.checkNotNullParameter(emitter, "emitter");

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                OkHttpClient httpClient = HttpFileDownloader.this.client;
                Objects.requireNonNull(httpClient);
                Intrinsics.checkNotNullParameter(request, "request");
                // execute blocks the subscribing thread. The 30-second call timeout bounds the
                // whole call, reading the body included.
                Response response = httpClient.newCall(request).execute();
                try {
                ResponseBody responseBody = response.body();
                int respCode = response.code();
                // Any status outside 200..299, or a missing body, is thrown from inside the create
                // block, so Observable.create reports it to the subscriber as onError.
                if (respCode < 200 || respCode >= 300 || responseBody == null) {
                    throw new IllegalArgumentException(new StringBuilder("Error occurred when do http get ")
                            .append(url).toString());
                }
                // contentLength is -1 when the server sends no length, so progress then stays at 0
                // until completion.
                long contentLength = responseBody.contentLength();
                InputStream input = responseBody.byteStream();
                // FileOutputStream creates or truncates the file, and it throws before any
                // progress if the file cannot be opened.
                FileOutputStream output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read = input.read(buffer);
                    int total = 0;
                    // The loop writes the chunk already read, then reads the next one before
                    // emitting, so one value is emitted per written chunk.
                    while (read >= 0) {
                        output.write(buffer, 0, read);
                        total += read;
                        read = input.read(buffer);
                        // The multiplication is done in long before dividing. With contentLength
                        // 20000, 8192 bytes gives 819200 / 20000 = 40, 16384 gives 81, and the
                        // final 20000 gives 100.
                        Integer progress = contentLength > 0 ? (int) ((long) total * 100 / contentLength) : 0;
                        emitter.onNext(progress);
                    }
                } catch (Throwable throwable) {
                    try {
                        // The original error is rethrown after the output is closed, and
                        // closeQuietly is given that error.
                        throw throwable;
                    } finally {
                        AppUtilsKt.closeQuietly(output, throwable);
                    }
                }
                // The output is closed before onComplete, so subscribers see completion only after
                // the file is closed.
                AppUtilsKt.closeQuietly(output, null);
                emitter.onComplete();
                } finally {
                    // Closing the response also releases the body, which covers the input stream
                    // that is never closed directly.
                    response.close();
                }
            }
        };
        Observable<Integer> cnt = Observable.create(onSubscribe);
        Intrinsics.checkNotNullExpressionValue(cnt, "Observable.create<Int> {…)\n            }\n        }");
        return cnt;
    }

    /**
     * Same flow as download, but the output stream comes from the ContentResolver for the
     * given Uri.
     */
    public final Observable<Integer> downloadToUri(final String url, final ContentResolver contentResolver, final Uri uri) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(contentResolver, "contentResolver");
        Intrinsics.checkNotNullParameter(uri, "uri");

        // Emits the download progress in percent, then completes
        ObservableOnSubscribe<Integer> onSubscribe = new ObservableOnSubscribe<Integer>() {
            @Override
            public final void subscribe(ObservableEmitter<Integer> emitter) throws IOException {
                Intrinsics.checkNotNullParameter(emitter, "emitter");

                Request.Builder builder = new Request.Builder();
                builder.url(url);
                Request request = builder.build();
                OkHttpClient httpClient = HttpFileDownloader.this.client;
                Objects.requireNonNull(httpClient);
                Intrinsics.checkNotNullParameter(request, "request");
                Response response = httpClient.newCall(request).execute();
                try {
                ResponseBody responseBody = response.body();
                int respCode = response.code();
                if (respCode < 200 || respCode >= 300 || responseBody == null) {
                    throw new IllegalArgumentException(new StringBuilder("Error occurred when do http get ")
                            .append(url).toString());
                }
                long contentLength = responseBody.contentLength();
                InputStream input = responseBody.byteStream();
                // openOutputStream can return null. In that case the loop still reads the body and
                // emits progress but writes nothing, and the stream completes normally.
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
                        // This uses the same percentage rule as download: an unknown length (-1)
                        // gives 0, and otherwise it is bytes so far times 100 over the declared
                        // length.
                        Integer progress = contentLength > 0 ? (int) ((long) total * 100 / contentLength) : 0;
                        emitter.onNext(progress);
                    }
                } catch (Throwable throwable) {
                    try {
                        throw throwable;
                    } finally {
                        AppUtilsKt.closeQuietly(output, throwable);
                    }
                }
                AppUtilsKt.closeQuietly(output, null);
                emitter.onComplete();
                } finally {
                    response.close();
                }
            }
        };
        Observable<Integer> cnt = Observable.create(onSubscribe);
        Intrinsics.checkNotNullExpressionValue(cnt, "Observable.create<Int> {…)\n            }\n        }");
        return cnt;
    }
}
