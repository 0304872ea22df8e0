package com.brabevel.commerce.manager

/**
 * Tabs of the dashboard's bottom navigation; file-private, so only this file can refer to it.
 */
private enum class DashboardTab {
    Home,
    Orders,
    Products,
    More
}
