/*
 * Decodes encoded images into Android bitmaps taken from a BitmapPool, so that BitmapFactory
 * writes into a reused bitmap through inBitmap instead of allocating a new one. Each public decode
 * first calls b() to read the image bounds and set up the options. It then passes a stream to a(),
 * which picks a pooled bitmap of the matching byte size and decodes into it. a() uses a pooled 16
 * KiB scratch buffer during the decode and wraps the result in a CloseableReference that returns
 * the bitmap to the pool. The JPEG path cuts the stream to the given length and closes off a
 * partial file. Either path retries once with ARGB_8888 when a decode throws a RuntimeException.
 */
package com.facebook.imagepipeline.platform;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.Pools;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.VisibleForTesting;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.streams.TailAppendingInputStream;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * ART decoder
 *
 * inBitmap在BitmapFactory.decodeStream设置复用
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@ThreadSafe
public class ArtDecoder implements PlatformDecoder {
  // JPEG end-of-image marker
  private static final byte[] d = new byte[] {(byte) 0xFF, (byte) 0xD9};
  /**
   * Size of each scratch buffer handed to BitmapFactory as inTempStorage: 16 × 1024 = 16384 bytes.
   */
  private static final int b = 16 * 1024;

  /**
   * Supplies the bitmaps that decodes write into and takes them back, either on a failure in a()
   * or when the returned reference is closed.
   */
  private final BitmapPool c;

  /**
   * Scratch buffers shared by decoding threads; a() borrows one for each decode and gives it back
   * in a finally block.
   */
  @VisibleForTesting
  final Pools.SynchronizedPool<ByteBuffer> a;

  public ArtDecoder(
      BitmapPool bitmapPool,
      int maxNumThreads,
      Pools.SynchronizedPool decodeBuffers) {
    c = bitmapPool;

    a = decodeBuffers;
    // Fills the pool with one buffer per expected thread, so concurrent decodes usually find a
    // buffer without allocating.
    for (int i = 0; i < maxNumThreads; i++) {
      a.release(ByteBuffer.allocate(b));
    }
  }

  /**
   * Builds the decode options in two passes. A bounds-only decode fills outWidth and outHeight,
   * which a() needs to size the pooled bitmap. The flags are then switched for a real decode into
   * a mutable bitmap that can be reused. A width or height of -1 means the header could not be
   * read, and the method throws IllegalArgumentException.
   */
  private static BitmapFactory.Options b(EncodedImage image, Bitmap.Config bitmapConfig) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = image.getSampleSize();

    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(image.getInputStream(), null, options);

    if (options.outWidth == -1 || options.outHeight == -1) {
      throw new IllegalArgumentException();
    }
    options.inJustDecodeBounds = false;

    options.inDither = true;
    options.inPreferredConfig = bitmapConfig;
    options.inMutable = true; // inBitmap needs a mutable bitmap

    return options;
  }

  /**
   * Decodes the encoded image; if decoding with a config other than ARGB_8888 fails,
   * retries with ARGB_8888.
   *
   * @param encodedImage the encoded image with a reference to the encoded bytes
   * @param bitmapConfig the Bitmap.Config used to create the decoded Bitmap
   * @return the bitmap
   */
  @Override
  public CloseableReference<Bitmap> decodeFromEncodedImage(
      EncodedImage encodedImage,
      Bitmap.Config bitmapConfig) {
    final BitmapFactory.Options options = b(encodedImage, bitmapConfig);

    // Only a request for a config other than ARGB_8888 retries. The retry itself asks for
    // ARGB_8888, so its own retryOnFail is false and the recursion stops after one extra attempt.
    boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
    try {
      return a(encodedImage.getInputStream(), options);
    } catch (RuntimeException re) {
      if (retryOnFail) {
        return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
      }
      throw re;
    }
  }

  @Override
  public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(
      EncodedImage encodedImage,
      Bitmap.Config bitmapConfig,
      int length) {
    final boolean isJpegComplete = encodedImage.isCompleteAt(length);

    final BitmapFactory.Options options = b(encodedImage, bitmapConfig);
    InputStream jpegDataStream = encodedImage.getInputStream();
    Preconditions.checkNotNull(jpegDataStream);
    // The decoder is limited to length bytes only when the encoded image holds more than that.
    if (encodedImage.getSize() > length) {
      jpegDataStream = new LimitedInputStream(jpegDataStream, length);
    }
    // An incomplete JPEG gets the end-of-image marker appended, so the decoder still sees a
    // terminated stream.
    if (!isJpegComplete) {
      jpegDataStream = new TailAppendingInputStream(jpegDataStream, d);
    }

    boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
    try {
      return a(jpegDataStream, options);
    } catch (RuntimeException re) {
      if (retryOnFail) {
        // The retry decodes the whole encoded image through decodeFromEncodedImage, without the
        // length limit and without the appended marker.
        return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
      }
      throw re;
    }
  }

  protected CloseableReference<Bitmap> a(InputStream inputStream, BitmapFactory.Options options) {
    Preconditions.checkNotNull(inputStream);

    // Calculate the size for the bitmap
    int sizeInBytes = BitmapUtil.getSizeInByteForBitmap(
        options.outWidth,
        options.outHeight,
        options.inPreferredConfig);

    Bitmap bitmapToReuse = (Bitmap) c.get(sizeInBytes);
    if (bitmapToReuse == null) {
      throw new NullPointerException("BitmapPool.get returned null");
    }
    options.inBitmap = bitmapToReuse;

    Bitmap decodedBitmap = null;
    // If the buffer pool is empty, a fresh 16 KiB buffer is allocated; the finally block below
    // then offers it to the pool as well.
    ByteBuffer byteBuffer = this.a.acquire();
    if (byteBuffer == null) {
      byteBuffer = ByteBuffer.allocate(b);
    }

    try {
      options.inTempStorage = byteBuffer.array();
      decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
    } catch (RuntimeException re) {
      // 如果解码失败，将复用的Bitmap归还到池中
      c.release(bitmapToReuse);
      throw re;
    } finally {
      this.a.release(byteBuffer);
    }

    // Decoding into inBitmap is expected to return that same object. If it does not, the pooled
    // bitmap goes back to the pool and the other bitmap is recycled. The IllegalStateException is
    // a RuntimeException, so it triggers the callers' ARGB_8888 retry.
    if (bitmapToReuse != decodedBitmap) {
      // The decoder did not decode into the reused bitmap
      c.release(bitmapToReuse);
      // Release the decoded bitmap
      decodedBitmap.recycle();
      throw new IllegalStateException();
    }

    // Closing this reference releases the bitmap back into pool c.
    return CloseableReference.of(decodedBitmap, c);
  }
}
