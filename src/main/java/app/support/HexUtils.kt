package app.support

import app.sequences.ArrayUtils

/**
 * Turns a hex string into bytes, two chars per byte, high digit shifted left four.
 */
internal object HexUtils {
  private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()
  fun decode(hex: String): ByteArray {
    val bytes = ByteArray(hex.length / 2)
    for (i in 0 until hex.length step 2) {
      // For example "1F" gives 1 shl 4 or 15 = 31.
      bytes[i shr 1] = (ArrayUtils.indexOfChar(HEX_DIGITS, hex[i]) shl 4 or ArrayUtils.indexOfChar(HEX_DIGITS, hex[i + 1])).toByte()
    }
    return bytes
  }
}
