/*
 * Stand-in for the TapTap SDK's service registry (the SDK core is not served here): hands out the
 * registered implementation of an interface.
 */
package com.taptap.sdk.servicemanager

import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

object ServiceManager {
    private val services = LinkedHashMap<Class<*>, Any>()

    /** The implementation registered for the interface, or null. */
    @JvmStatic
    fun <T> getService(service: Class<T>): T? {
        ServiceManagerComponent
        return synchronized(services) { services[service] }?.let { service.cast(it) }
    }

    /** Registers the implementation under every interface it implements. */
    internal fun register(implementation: Any) {
        synchronized(services) {
            interfacesOf(implementation.javaClass).forEach { services[it] = implementation }
        }
    }

    private fun interfacesOf(type: Class<*>?): Set<Class<*>> {
        val found = LinkedHashSet<Class<*>>()
        var c = type
        while (c != null) {
            c.interfaces.forEach { found.add(it); found.addAll(interfacesOf(it)) }
            c = c.superclass
        }
        return found
    }
}
