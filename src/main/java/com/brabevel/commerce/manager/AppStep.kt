/*
 * Lists the screens and states the app moves between, including session loading.
 */
package com.brabevel.commerce.manager

enum class AppStep {
    Landing,
    ConnectStore,
    Login,
    Dashboard,
    Orders,
    Products,
    Account,
    SessionLoading
}
