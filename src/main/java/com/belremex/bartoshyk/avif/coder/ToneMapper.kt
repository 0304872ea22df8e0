package com.belremex.bartoshyk.avif.coder

/**
 * Tone mapping functions
 */
public enum class ToneMapper(public val value: Int) {
    /**
     * Rec. 2408 standard
     */
    REC2408(0x01),

    /**
     * Logarithmic tone mapping
     */
    LOGARITHMIC(0x02),

    /**
     * Filmic tone mapping
     */
    FILMIC(0x03),

    /**
     * Academy Color Encoding System (ACES) tone mapping
     */
    ACES(0x04)
}
