package app.callbacks

/**
 * Supplies the text shown for an item.
 *
 * @param T type of the item
 */
interface Labeled<T> {
    /**
     * Text to display for the item; implementations decide how it is built.
     */
    fun getText(): String
}
