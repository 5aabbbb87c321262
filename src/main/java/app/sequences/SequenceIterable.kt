package app.sequences

/**
 * An [Iterable] that wraps the original [sequence].
 *
 * When its iterator is requested, it delegates to the iterator of the underlying [sequence].
 */
internal class SequenceIterable<T>(private val sequence: Sequence<T>) : Iterable<T> {
  /**
   * Each call starts a fresh pass of the sequence, so a once-only sequence allows one pass.
   */
  override fun iterator(): Iterator<T> = sequence.iterator()
}
