package cloud.dorroro.aqualink.data.api

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Global handler for authentication expiration (401 responses).
 * When the OkHttp interceptor detects a 401, it calls notifyExpired().
 *
 * Uses a CAS guard to ensure the callback fires at most once until reset() is called.
 */
object AuthExpiredHandler {
    private val triggered = AtomicBoolean(false)

    /** Callback invoked on the OkHttp thread when a 401 is received (at most once). */
    var onTokenExpired: (() -> Unit)? = null

    /** Called by the OkHttp interceptor when a 401 response is detected. */
    fun notifyExpired() {
        // Only the first of several concurrent 401s passes this check. Later ones are dropped
        // until reset() is called.
        if (triggered.compareAndSet(false, true)) {
            // The flag stays set even when no callback is registered.
            onTokenExpired?.invoke()
        }
    }

    /** Re-arms the handler so the next 401 triggers the callback again. */
    fun reset() {
        triggered.set(false)
    }
}
