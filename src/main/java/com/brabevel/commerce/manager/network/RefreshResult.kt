/*
 * Models three refresh outcomes: a new session snapshot, an invalid session, or a transient
 * failure.
 */
package com.brabevel.commerce.manager.network

sealed interface RefreshResult {
    data class Success(val session: SessionSnapshot) : RefreshResult

    data object Invalid : RefreshResult

    data object TransientFailure : RefreshResult
}
