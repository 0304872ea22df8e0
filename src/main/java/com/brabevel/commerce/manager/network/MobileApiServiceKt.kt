package com.brabevel.commerce.manager.network
