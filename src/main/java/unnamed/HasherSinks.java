/*
 * Static wrappers that feed primitives, byte arrays, buffers and character sequences into a Guava
 * Hasher and return the sink so calls can be chained. Each call appends to the hasher's running
 * state, so the order of calls changes the final hash code.
 */
package unnamed;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class HasherSinks {

  public static PrimitiveSink putBoolean(Hasher hasher, boolean b) {
    return hasher.putBoolean(b);
  }

  public static PrimitiveSink putByte(Hasher hasher, byte b) {
    return hasher.putByte(b);
  }

  public static PrimitiveSink putByteBuffer(Hasher hasher, ByteBuffer buffer) {
    // Guava consumes the buffer's remaining bytes, leaving its position at its limit.
    return hasher.putBytes(buffer);
  }

  public static PrimitiveSink putBytes(Hasher hasher, byte[] bytes) {
    return hasher.putBytes(bytes);
  }

  public static PrimitiveSink putBytesRange(Hasher hasher, byte[] bytes, int off, int len) {
    // Reads len bytes starting at off; Guava throws IndexOutOfBoundsException when that range
    // falls outside the array.
    return hasher.putBytes(bytes, off, len);
  }

  public static PrimitiveSink putChar(Hasher hasher, char c) {
    return hasher.putChar(c);
  }

  public static PrimitiveSink putDouble(Hasher hasher, double d) {
    return hasher.putDouble(d);
  }

  public static PrimitiveSink putFloat(Hasher hasher, float f) {
    return hasher.putFloat(f);
  }

  public static PrimitiveSink putInt(Hasher hasher, int i) {
    return hasher.putInt(i);
  }

  public static PrimitiveSink putLong(Hasher hasher, long l) {
    return hasher.putLong(l);
  }

  public static PrimitiveSink putShort(Hasher hasher, short s) {
    return hasher.putShort(s);
  }

  public static PrimitiveSink putString(Hasher hasher, CharSequence charSequence, Charset charset) {
    // The text is encoded with the given charset first, so the same text hashes differently under
    // UTF-8 and UTF-16.
    return hasher.putString(charSequence, charset);
  }

  public static PrimitiveSink putUnencodedChars(Hasher hasher, CharSequence charSequence) {
    // Each char is fed directly, with no charset involved.
    return hasher.putUnencodedChars(charSequence);
  }
}
