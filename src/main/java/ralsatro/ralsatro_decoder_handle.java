package ralsatro;

import java.nio.ByteBuffer;

/**
 * Fields are package-private. api_ralsatro_decode fills io_cache before passing the handle to
 * native code.
 */
public  class ralsatro_decoder_handle {
    ByteBuffer io_cache;
    long jni_handle;
}
