/*
 * Java front end for a native library that is loaded when the class initializes. The byte-array
 * calls forward straight to native methods, turning the enum arguments into their ints. The
 * streaming path uses a handle from api_ralsatro_create_decoder. api_ralsatro_decode tops up that
 * handle's io_cache from an InputStream and then passes the handle to native code.
 * api_ralsatro_decoder_destroy hands the handle back to native code.
 */
package ralsatro;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class ralsatro_api {

    static {
        // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so no method here can run.
        System.loadLibrary("HOKOodle");
    }

    private static native byte[] api_ralsatro_decompress_impl(byte[] ralsatro_encoded_data, long ralsatro_compressed_data_size);

    public static byte[] api_ralsatro_decompress(byte[] ralsatro_encoded_data
            , long ralsatro_decoded_data_max_range) {
        return api_ralsatro_decompress_impl(ralsatro_encoded_data, ralsatro_decoded_data_max_range);
    }

    public static byte[] api_ralsatro_compress(byte[] ralsatro_raw_data
            , ralsatro_compressor ralsatro_compressor
            , ralsatro_compress_level ralsatro_compress_level) {

        // Passes a fixed fourth argument of 2 * 1024 * 1024 = 2097152. Use the four-argument
        // overload to pass another value.
        return (api_ralsatro_compress_impl
                (
                        ralsatro_raw_data,
                        ralsatro_compressor.get_value(),
                        ralsatro_compress_level.get_value(),
                        2 * 1024 * 1024
                ));
    }

    public static byte[] api_ralsatro_compress(byte[] ralsatro_raw_data
            , ralsatro_compressor ralsatro_compressor
            , ralsatro_compress_level ralsatro_compress_level
            , int ralsatro_compressed_data_budget) {

        return (api_ralsatro_compress_impl
                (
                        ralsatro_raw_data,
                            ralsatro_compressor.get_value(),
                            ralsatro_compress_level.get_value(),
                            ralsatro_compressed_data_budget
                        ));
    }

    private static native byte[] api_ralsatro_compress_impl(byte[] ralsatro_raw_data
            , int ralsatro_compressor
            , int ralsatro_compress_level
            , int ralsatro_compressed_data_budget);

    public static ralsatro_decoder_handle api_ralsatro_create_decoder(long ralsatro_compressed_data_size
                                                                        , long ralsatro_decoded_data_size) {
        ralsatro_decoder_handle handle = api_ralsatro_create_decoder_impl(ralsatro_compressed_data_size, ralsatro_decoded_data_size);

        return handle;
    }

    private static native ralsatro_decoder_handle api_ralsatro_create_decoder_impl(long ralsatro_compressed_data_size
                                                                                    , long ralsatro_decoded_data_size);
    public static ralsatro_decoder_result api_ralsatro_decode(ralsatro_decoder_handle ralsatro_decoder_handle
                                                                , InputStream io_stream) throws IOException {

        ReadableByteChannel r_channel = Channels.newChannel(io_stream);

        // Reading starts at io_cache's current position and stops at its limit. The buffer is not
        // flipped or cleared here.
        int remaining_size = ralsatro_decoder_handle.io_cache.remaining();

        // Fill the decoder's input cache until it is full or the stream ends
        while ((remaining_size > 0))
        {
            // A read that returns -1 means the stream has ended. Example: with 8 bytes free and 5
            // left in the stream, a read that takes all 5 leaves 3 free. The next read returns -1,
            // and native code gets the buffer with its position moved on by 5.
            if (r_channel.read(ralsatro_decoder_handle.io_cache) != -1)
            {
                remaining_size = ralsatro_decoder_handle.io_cache.remaining();
            }
            else
            {
                break;
            }
        }

        // All blocking reads finish before native code runs, so this call can block on the stream.
        return api_ralsatro_decode_impl(ralsatro_decoder_handle);
    }

    private static native ralsatro_decoder_result api_ralsatro_decode_impl(ralsatro_decoder_handle ralsatro_decoder_handle);
    public static void api_ralsatro_decoder_destroy(ralsatro_decoder_handle ralsatro_decoder_handle) {
        api_ralsatro_decoder_destory_impl(ralsatro_decoder_handle);
    }

    private static native void api_ralsatro_decoder_destory_impl(ralsatro_decoder_handle ralsatro_decoder_handle);
}
