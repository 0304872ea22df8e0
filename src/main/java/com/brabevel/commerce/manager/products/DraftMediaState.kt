/*
 * Enum of four states that a draft media entry can hold.
 */
package com.brabevel.commerce.manager.products

enum class DraftMediaState {
    Existing,
    Uploading,
    Ready,
    Failed
}
