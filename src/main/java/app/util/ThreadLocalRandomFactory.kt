/*
 * Supplies the current thread's ThreadLocalRandom, fetched again on each access.
 */
package app.util

import app.random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomFactory : AbstractRandom() {
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
