/*
 * Streams a file as an OkHttp request body and reports upload progress as the fraction of the file
 * written so far. The length comes from the file and the media type from the given string.
 */
package app.api.request;

import com.zallavia.app.network.NetworkData;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    public final File file;
    public final String contentType;
    public final NetworkData.ProgressListener progressListener;

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    public ProgressRequestBody(File file, String contentType, NetworkData.ProgressListener progressListener) {
        this.file = file;
        this.contentType = contentType;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;

            // Reads up to 8192 bytes into the sink's buffer and flushes each chunk, so progress
            // follows the bytes handed on. A 20000-byte file read in full chunks reports 0.4096,
            // 0.8192 and 1.0. An empty file returns -1 at once and reports nothing.
            while ((read = source.read(sink.buffer(), DEFAULT_BUFFER_SIZE)) != -1) {
                total += read;
                sink.flush();
                double percent = total;
                contentLength();
                if (progressListener != null) {
                    progressListener.onProgress(percent / (double)contentLength());
                }
            }
        } catch (Throwable th) {
            // Closes the source before rethrowing, so a failed write does not leave the file open.
            Util.closeQuietly(source);
            throw th;
        }
        Util.closeQuietly(source);
    }
}
