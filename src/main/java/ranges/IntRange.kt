package ranges

public class IntRange(
    start: Int,
    endInclusive: Int
) : IntProgression(start, endInclusive, 1) {

    public override fun isEmpty(): Boolean = first > last

    public override fun equals(other: Any?): Boolean {
        // All empty ranges are equal whatever their bounds, so hashCode gives each of them -1.
        return other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)
    }
    public override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    public override fun toString(): String = "$first..$last"

    public companion object {
        /**
         * Empty because 1 > 0.
         */
        public val EMPTY: IntRange = IntRange(1, 0)
    }
}
