/*
 * Result holder returned by the native decode call, with public fields.
 */
package ralsatro;

import java.nio.ByteBuffer;

public class ralsatro_decoder_result {
   public boolean success;
   public int decoded_compressed_data_size;
   public ByteBuffer decoded_raw_data;
}
