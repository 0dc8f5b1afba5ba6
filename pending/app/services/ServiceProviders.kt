package app.services

import app.provider.DefaultProvider
import java.util.Arrays
import java.util.ServiceConfigurationError

val providers: List<DefaultProvider> = run {
    // Failures while creating the providers are reported as a service configuration error
    val iterator = try {
        Arrays.asList(DefaultProvider()).iterator()
    } catch (e: Throwable) {
        throw ServiceConfigurationError(e.message, e)
    }
    // Built once when the property is initialized, so the list always holds exactly one default
    // provider.
    iterator.asSequence().toList()
}
