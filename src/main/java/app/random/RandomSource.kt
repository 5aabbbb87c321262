package app.random

import java.io.Serializable
import app.util.ThreadLocalRandomFactory

/**
 * Abstraction for a source of random numbers.
 */
public abstract class RandomSource {
    /**
     * Returns a next pseudorandom [Int] number.
     */
    public abstract fun nextInt(): Int
    /**
     * Returns a next pseudorandom [Int] number between zero (inclusive) and [until] (exclusive).
     */
    public abstract fun nextInt(until: Int): Int

    /**
     * Default random source uses the platform's default random number generator.
     */
    public companion object Default : RandomSource(), Serializable {
        /**
         * Resolved once when the companion is first used; all Default calls go through it.
         */
        internal val Platform: RandomSource = ThreadLocalRandomFactory()

        override fun nextInt(): Int = Platform.nextInt()
        override fun nextInt(until: Int): Int = Platform.nextInt(until)

        /**
         * Deserialization resolves back to the Default singleton instead of a new copy.
         */
        private object SerializedDefaultRandom : Serializable {
            private const val serialVersionUID: Long = 0L

            private fun readResolve(): Any = Default
        }

        /**
         * Writes the marker object in place of the companion, so platform state is never
         * serialized.
         */
        private fun writeReplace(): Any = SerializedDefaultRandom
    }
}
