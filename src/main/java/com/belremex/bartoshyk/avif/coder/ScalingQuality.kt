package com.belremex.bartoshyk.avif.coder

/**
 * Defines quality level of the scaling
 */
public enum class ScalingQuality(internal val level: Int) {
    /**
     * The level number, not the ordinal, is what reaches the coder, so keep these values fixed
     * when reordering.
     */
    DEFAULT(0),
    FASTEST(1),
    HIGH(2)
}
