package com.brabevel.commerce.manager

/**
 * Tabs of the dashboard's bottom navigation.
 */
internal enum class DashboardTab {
    Home,
    Orders,
    Products,
    More
}
