/*
 * Brand and neutral palette as opaque ARGB constants, which Theme.kt maps onto Material color
 * roles.
 */
package com.brabevel.commerce.manager.ui.theme

import androidx.compose.ui.graphics.Color

val BrandBlue = Color(0xFF3156D8)
val BrandBlueDark = Color(0xFF2445B8)
val BrandBlueSoft = Color(0xFFEAF0FF)

val AppBackground = Color(0xFFF6F8FC)
val AppSurface = Color(0xFFFFFFFF)
/**
 * AppText fills both the onBackground and onSurface roles in the scheme.
 */
val AppText = Color(0xFF172033)
val AppMuted = Color(0xFF667085)
val AppBorder = Color(0xFFE4E9F2)

val Success = Color(0xFF12A66A)
val Danger = Color(0xFFD92D20)
