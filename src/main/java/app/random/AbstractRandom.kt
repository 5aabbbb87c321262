package app.random

import java.util.Random

/**
 * A [RandomSource] that delegates to a [Random] supplied by subclasses.
 */
public abstract class AbstractRandom : RandomSource() {
    public override fun nextInt(): Int = impl.nextInt()
    /**
     * until must be positive; java.util.Random throws for zero or negative bounds.
     */
    public override fun nextInt(until: Int): Int = impl.nextInt(until)

    public abstract val impl: Random
}
