/*
 * Gives each thread its own Random, created on first use and returned by impl.
 */
package app.random

import java.util.Random

public class ThreadLocalRandomImpl : AbstractRandom() {
    private val implStorage = object : ThreadLocal<Random>() { override fun initialValue() = Random() }

    override val impl: Random
        get() = implStorage.get()
}
