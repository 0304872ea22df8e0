package com.brabevel.commerce.manager.notifications

data class OrderNotificationText(val title: String, val body: String)
