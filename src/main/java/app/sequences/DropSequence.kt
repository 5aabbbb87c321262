package app.sequences

/** A [Sequence] that returns values from the underlying [sequence], skipping the first [count] values. */
internal class DropSequence<T>(
    private val sequence: Sequence<T>,
    private val count: Int
) : Sequence<T>, DroppableSequence<T> {

    /**
     * Drop relies on this: with both counts non-negative, a negative sum means overflow, e.g.
     * Int.MAX_VALUE + 1.
     */
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    /** If this [DropSequence] drops `n` values from the underlying [sequence], just skip `(count + n)` values, unless that sum overflows. */
    override fun drop(n: Int): Sequence<T> =
        if (count + n < 0) DropSequence(this, n) else DropSequence(sequence, count + n)

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        // Each iterator skips independently and lazily, on its first hasNext or next call.
        var left = count

        private fun drop() {
            // A source shorter than count simply ends empty.
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }
    }
}
