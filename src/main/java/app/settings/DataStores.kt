package app.settings

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The first argument passed to b0.b_2 is invoked once with the application context to produce the
 * migration list. The second argument is a background IO scope.
 */
object DataStores {
    private val dataStoreSingleton = b0.b_2(
        b0.a_2.a,
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    @JvmStatic
    fun getDataStore(context: Context): B.b_2 {
        val singleton = dataStoreSingleton
        val instance = singleton.d
        // Once the store exists, it is returned without taking the lock.
        if (instance != null) return instance
        synchronized(singleton.c) {
            // the store is built only once, under the singleton's lock
            if (singleton.d == null) {
                // Every part of the store receives the application context, never the caller's, so
                // the store can outlive the context it was first requested with.
                val applicationContext = context.applicationContext
                val migrations = singleton.a.invoke(applicationContext) as List<*>
                val scope = singleton.b
                val fileSource = I0.b_2(1, applicationContext, singleton)
                val wrappedSource = H0.g_2(3, fileSource)
                val format = m1.e_2(8)
                val initializers = listOf(Z.c_2(migrations, null))
                val store = Z.F_2(wrappedSource, initializers, format, scope)
                singleton.d = B.b_2(19, store)
            }
            return singleton.d!!
        }
    }
}
