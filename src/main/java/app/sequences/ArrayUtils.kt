/*
 * Thin wrappers that route array, iterable and iterator calls through the Kotlin standard library,
 * so callers such as HexUtils reach them through one object.
 */
package app.sequences

internal object ArrayUtils {
  /**
   * Throws unless the array holds exactly one char.
   */
  fun singleChar(arr: CharArray): Char = arr.single()
  fun copyBytesRange(arr: ByteArray, from: Int, to: Int): ByteArray = arr.copyOfRange(from, to)
  fun indexOfChar(arr: CharArray, element: Char): Int = arr.indexOf(element)
  fun asListOf(arr: Array<Any?>): List<Any?> = arr.asList()
  fun copyObjectsIntoDefault(arr: Array<Any?>, destination: Array<Any?>, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = arr.size): Array<Any?> = arr.copyInto(destination, destinationOffset, startIndex, endIndex)
  /**
   * Only fills in defaults, then forwards to copyBytesInto.
   */
  fun copyBytesIntoDefault(arr: ByteArray, destination: ByteArray, destinationOffset: Int = 0, startIndex: Int = 0, endIndex: Int = arr.size): ByteArray = copyBytesInto(arr, destination, destinationOffset, startIndex, endIndex)
  fun copyBytesInto(arr: ByteArray, destination: ByteArray, destinationOffset: Int, startIndex: Int, endIndex: Int): ByteArray = arr.copyInto(destination, destinationOffset, startIndex, endIndex)
  fun containsElement(arr: Array<Any?>, e: Any?): Boolean = arr.contains(e)
  /**
   * Only a Collection knows its size up front; other iterables yield the caller's default.
   */
  fun collectionSizeOr(iterable: Iterable<*>, default: Int): Int = if (iterable is Collection<*>) iterable.size else default
  /**
   * IteratorSequence returns the same iterator each time, so constrainOnce makes a second
   * iteration throw instead of silently yielding nothing.
   */
  fun asSequence(iterator: Iterator<Any>): Sequence<Any> = IteratorSequence(iterator).constrainOnce()
}
