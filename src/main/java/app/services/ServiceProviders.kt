package app.services

import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.ServiceLoader
import java.util.ServiceConfigurationError

val providers: List<CoroutineExceptionHandler> = run {
    // Failures while creating the providers are reported as a service configuration error
    val iterator = try {
        ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).iterator()
    } catch (e: Throwable) {
        throw ServiceConfigurationError(e.message, e)
    }
    // Built once when the property is initialized, from the coroutine exception handlers the
    // platform registers.
    iterator.asSequence().toList()
}
