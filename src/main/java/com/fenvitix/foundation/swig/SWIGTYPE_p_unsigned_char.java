/*
 * Holds a native unsigned char pointer as an opaque long handle; getCPtr returns 0 for a null
 * wrapper, and the no-argument constructor stores 0.
 */
package com.fenvitix.foundation.swig;

public class SWIGTYPE_p_unsigned_char {
  private transient long swigCPtr;

  public SWIGTYPE_p_unsigned_char(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public SWIGTYPE_p_unsigned_char() {
    this(0, false);
  }
}
