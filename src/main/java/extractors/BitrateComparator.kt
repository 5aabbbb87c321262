/*
 * Orders JSON objects by their "bitrate" long value, highest first, for descending sorts.
 */
package extractors

import org.json.JSONObject

class BitrateComparator : Comparator<JSONObject> {

    override fun compare(o1: JSONObject, o2: JSONObject): Int {
        val b1 = o1.getLong("bitrate")
        val b2 = o2.getLong("bitrate")
        return b2.compareTo(b1)
    }
}
