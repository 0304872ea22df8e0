package com.brabevel.commerce.manager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.ui.theme.AppMuted

/** Centered column on the app background that the start, connect and sign-in screens share. */
@Composable
private fun ShellPage(content: @Composable ColumnScope.() -> Unit) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            Modifier.safeDrawingPadding().imePadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
            content = content,
        )
    }
}

@Composable
private fun ShellTitle(title: String, subtitle: String) {
    Text(title, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
    Text(subtitle, color = AppMuted, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
}

@Composable
private fun ShellField(state: MutableState<String?>, label: String, keyboard: KeyboardType, secret: Boolean = false) {
    OutlinedTextField(
        value = state.value.orEmpty(),
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun ShellButton(text: String, busy: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
        if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(text)
    }
}

@Composable
private fun ShellError(message: String?) {
    if (message != null) Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
}

@Composable
internal fun LandingScreen(onConnect: () -> Unit) = ShellPage {
    ShellTitle(stringResource(R.string.app_name), "Manage your store's orders and products")
    Button(onClick = onConnect, modifier = Modifier.fillMaxWidth()) { Text("Connect store") }
}

@Composable
internal fun StoreSetupScreen(onDomainSaved: (String) -> Unit) = ShellPage {
    val scope = rememberCoroutineScope()
    val domain = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val connecting = remember { mutableStateOf(false) }
    ShellTitle("Connect your store", "Type your store's domain, for example mystore.com")
    ShellField(domain, "Store domain", KeyboardType.Uri)
    ShellError(error.value)
    ShellButton("Connect", connecting.value, ConnectAction(
        "Enter your store domain", scope, domain, error, connecting, onDomainSaved,
        "Could not connect to the store",
    ))
}

@Composable
internal fun LoginScreen(
    domain: String,
    coordinator: AuthSessionCoordinator,
    onLoginSuccess: () -> Unit,
    onChangeStore: () -> Unit,
) = ShellPage {
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf<String?>(null) }
    val password = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    ShellTitle("Sign in to your store", domain)
    ShellField(email, "Email", KeyboardType.Email)
    ShellField(password, "Password", KeyboardType.Password, secret = true)
    ShellError(error.value)
    ShellButton("Sign in", loading.value, LoginSubmitAction(
        "Enter your email and password", scope, email, password, error, loading, coordinator, domain,
        onLoginSuccess,
        invalid = "Incorrect email or password",
        rateLimited = "Too many attempts. Try again later.",
        permissionDenied = "This account cannot use the manager app",
        storeUnavailable = "The store is unavailable right now",
        connectionError = "Could not reach the store. Check your connection.",
        invalidResponse = "The store sent an unexpected response",
        sessionSaveFailed = "Could not save the session on this device",
    ))
    TextButton(onClick = onChangeStore) { Text("Change store") }
}

/** Restoring the saved session; with failed set, its message and a retry. */
@Composable
internal fun SessionLoadingScreen(failed: String?, onRetry: () -> Unit) = ShellPage {
    if (failed == null) {
        CircularProgressIndicator()
    } else {
        ShellError(failed)
        Button(onClick = onRetry) { Text(stringResource(R.string.retry)) }
    }
}
