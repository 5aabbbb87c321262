package app.sequences

/**
 * A [Sequence] that returns values from the underlying [iterator].
 *
 * [ArrayUtils.asSequence] wraps it so that it can be iterated only once.
 */
internal class IteratorSequence<T>(private val iterator: Iterator<T>) : Sequence<T> {
  /**
   * Every call returns the same iterator, so a second pass sees only what the first left.
   */
  override fun iterator(): Iterator<T> = iterator
}
