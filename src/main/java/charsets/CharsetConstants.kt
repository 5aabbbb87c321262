package charsets

import java.nio.charset.Charset

/**
 * The charset that the site addresses are written in.
 */
object CharsetConstants {
    val DEFAULT: Charset = Charsets.UTF_8
}
