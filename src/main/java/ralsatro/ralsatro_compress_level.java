/*
 * Maps each level constant to the int that get_value hands to the native compress method. None
 * through Optimal5 map to 0 through 9, and the four HyperFast levels map to -1 through -4.
 */
package ralsatro;

public enum ralsatro_compress_level {

    ralsatro_compress_level_None(0)

    ,ralsatro_compress_level_SuperFast(1)

    ,ralsatro_compress_level_VeryFast(2)

    ,ralsatro_compress_level_Fast(3)

    ,ralsatro_compress_level_Normal(4)

    ,ralsatro_compress_level_Optimal1(5)

    ,ralsatro_compress_level_Optimal2(6)

    ,ralsatro_compress_level_Optimal3(7)

    ,ralsatro_compress_level_Optimal4(8)

    ,ralsatro_compress_level_Optimal5(9)

    ,ralsatro_compress_level_HyperFast1(-1)

    ,ralsatro_compress_level_HyperFast2(-2)

    ,ralsatro_compress_level_HyperFast3(-3)

    ,ralsatro_compress_level_HyperFast4(-4);

    private final int value_;

    ralsatro_compress_level(int value) {
        value_ = value;
    }

    public int get_value() {
        return value_;
    }
};
