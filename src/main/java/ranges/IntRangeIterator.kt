/*
 * Steps an Int from first toward last by step, yielding for example 1, 4, 7 for first 1, last 7
 * and step 3.
 */
package ranges

class IntRangeIterator(first: Int, last: Int, step: Int): kotlin.collections.IntIterator() {
    val last: Int
    val step: Int
    var hasNext: Boolean
    var next: Int

    init {
        this.last = last
        this.step = step
        this.hasNext = if (step > 0) first <= last else first >= last
        // For an empty range next is set to last, so nextInt takes the last-value branch and
        // throws NoSuchElementException.
        this.next = if (this.hasNext) first else last
    }

    override fun hasNext(): Boolean = hasNext

    override fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasNext) throw kotlin.NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
