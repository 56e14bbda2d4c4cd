/*
 * Runs a list of ImageHeaderParser instances over one image source (a file-descriptor rewinder, an
 * InputStream or a ByteBuffer). It reads either an int through the parsers' b or d methods or an
 * ImageType through c or a. Each public method wraps its source in a g_2 or h_2 callback and hands
 * it to d or h, which try the parsers in list order and stop at the first result that is not -1 or
 * UNKNOWN. After each parser, on success and failure alike, every callback resets the stream,
 * calls the rewinder's a() again, or passes the buffer to e1.a_2.d.
 */
package com.bumptech.glide.load;

import L0.b_2;

import R0.F_2;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class a_2 {
    public static int a(List list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, b_2 byteArrayPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                F_2 stream = null;
                int result;
                try {
                    // Each parser gets a fresh F_2 stream over the descriptor, backed by the
                    // shared byte array pool.
                    stream = new F_2(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), byteArrayPool);
                    result = imageHeaderParser.b(stream, byteArrayPool);
                } catch (Throwable th) {
                    // stream is still null if opening fails, so c() is called only on a stream
                    // that was built; then the rewinder's a() runs again and the error is
                    // rethrown.
                    if (stream != null) {
                        stream.c();
                    }
                    parcelFileDescriptorRewinder.a();
                    throw th;
                }
                stream.c();
                parcelFileDescriptorRewinder.a();
                return result;
            }
        });
    }

    public static int b(List list, InputStream inputStream, b_2 byteArrayPool) throws IOException {
        // A null stream returns -1 at once, without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            // A stream without mark support is wrapped in F_2, so the mark and reset calls below
            // go to the wrapper.
            inputStream = new F_2(inputStream, byteArrayPool);
        }
        // 5242880 is 5 × 1024 × 1024; under the InputStream contract, reset() may fail if a parser
        // reads further than this past the mark.
        inputStream.mark(5242880);
        InputStream inputStream2 = inputStream;
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(inputStream2, byteArrayPool);
                } finally {
                    // The reset runs in finally, whether the parser returns or throws, so the next
                    // parser reads from the mark.
                    inputStream2.reset();
                }
            }
        });
    }

    public static int c(List list, ByteBuffer byteBuffer, b_2 byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.d(byteBuffer, byteArrayPool);
                } finally {
                    // The buffer goes to e1.a_2.d after every parser, whatever the outcome.
                    e1.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * An empty list, or every parser answering -1, yields -1; an exception from any parser ends
     * the loop and propagates.
     */
    private static int d(List list, g_2 callback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = callback.a((ImageHeaderParser) list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Descriptor variant of the type lookup; each parser again gets its own F_2 stream, and c() is
     * called on it on both paths.
     */
    public static ImageHeaderParser.ImageType e(List list, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, b_2 byteArrayPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                F_2 stream = null;
                ImageHeaderParser.ImageType type;
                try {
                    stream = new F_2(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.c(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.c();
                    }
                    parcelFileDescriptorRewinder.a();
                    throw th;
                }
                stream.c();
                parcelFileDescriptorRewinder.a();
                return type;
            }
        });
    }

    /**
     * Uses the same mark and 5 MiB limit as b but asks each parser for an ImageType; null input
     * gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType f(List list, InputStream inputStream, b_2 byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new F_2(inputStream, byteArrayPool);
        }
        inputStream.mark(5242880);
        InputStream inputStream2 = inputStream;
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * Unlike c, this takes no pool, because the parsers' a method receives only the buffer.
     */
    public static ImageHeaderParser.ImageType g(List list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(byteBuffer);
                } finally {
                    e1.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Mirrors d for types: the first non-UNKNOWN result wins, and UNKNOWN comes back when the list
     * is empty or no parser returns another value.
     */
    private static ImageHeaderParser.ImageType h(List list, h_2 callback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = callback.a((ImageHeaderParser) list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
