/*
 * Wraps content in MaterialTheme with the app's light color scheme and the Typography from
 * Type.kt, so composables inside can read these brand colors and text styles through
 * MaterialTheme.
 */
package com.brabevel.commerce.manager.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep lightColorScheme's defaults, and surfaceVariant is the only color
 * defined inline rather than taken from Color.kt.
 */
private val AppColorScheme = lightColorScheme(
    primary = BrandBlue,
    onPrimary = Color.White,
    primaryContainer = BrandBlueSoft,
    onPrimaryContainer = BrandBlueDark,
    secondary = BrandBlueDark,
    background = AppBackground,
    onBackground = AppText,
    surface = AppSurface,
    onSurface = AppText,
    surfaceVariant = Color(0xFFF1F4F9),
    onSurfaceVariant = AppMuted,
    error = Danger,
    outline = AppBorder
)

@Composable
fun SCManageTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = AppColorScheme,
        typography = Typography,
        content = content
    )
}
