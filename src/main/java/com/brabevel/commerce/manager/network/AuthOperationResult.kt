package com.brabevel.commerce.manager.network

sealed interface AuthOperationResult {
    data class Success(val session: SessionSnapshot) : AuthOperationResult

    data class Failure(val failure: ApiFailure) : AuthOperationResult
}
