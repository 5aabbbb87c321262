/*
 * Lets a sequence handle further drops itself, as DropSequence merges counts.
 */
package app.sequences

internal interface DroppableSequence<T> : Sequence<T> {
  fun drop(count: Int): Sequence<T>
}
