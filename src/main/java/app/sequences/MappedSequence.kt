package app.sequences

/**
 * A [Sequence] that returns values from the underlying [sequence] mapped with the [transform] function.
 */
internal class MappedSequence<T, R>(
    private val sequence: Sequence<T>,
    private val transform: (T) -> R
) : Sequence<R> {

    /**
     * The transform runs once per next call, only when a value is taken; hasNext never calls it.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            return transform(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
