package app.text

import java.nio.charset.Charset

/**
 * The charset that the app modes' addresses are written in.
 */
object TextCharsets {
    /**
     * Charsets.UTF_8 needs no lookup by name, so this cannot throw.
     */
    val CHARSET: Charset = Charsets.UTF_8
}
