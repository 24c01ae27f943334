/*
 * Ties each compressor constant to the int that get_value passes to native code. The values are
 * neither consecutive nor in order.
 */
package ralsatro;

public enum ralsatro_compressor {

    ralsatro_compressor_Kraken(8)

    ,ralsatro_compressor_Leviathan(13)

    ,ralsatro_compressor_Mermaid(9)

    ,ralsatro_compressor_Selkie(11)

    ,ralsatro_compressor_Hydra(12);

    private final int value_;

    ralsatro_compressor(int value) {
        value_ = value;
    }

    public int get_value() {
        return value_;
    }
};
