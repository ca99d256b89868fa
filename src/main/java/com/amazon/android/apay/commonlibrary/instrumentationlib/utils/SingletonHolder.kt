/*
 * Builds one instance per holder lazily, using double-checked locking: a volatile read, then a
 * second check under synchronized, so concurrent callers create it only once.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

open class SingletonHolder<out T: Any, in A>(private val creator: (A) -> T) {
    @kotlin.jvm.Volatile
    private var instance: T? = null

    /**
     * The argument is used only when the instance is first created.
     */
    fun getInstance(arg: A): T {
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }
        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }

    /**
     * After this, the next getInstance builds a new instance.
     */
    fun clear() {
        instance=null
    }
}
