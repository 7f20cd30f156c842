/*
 * Orders JSONObjects by ascending integer id. A JSONException leaves the unread ids at 0, so such
 * an object sorts as id 0; a non-JSONObject or a non-Int id throws ClassCastException.
 */
package app.registration.ui

import java.util.Comparator
import org.json.JSONException
import org.json.JSONObject

/***
 * Comparator ordering JSONObjects by their "id" value
 */
class JsonIdComparator : Comparator<Any> {

    override fun compare(o1: Any, o2: Any): Int {
        var result = 0
        var id1 = 0
        var id2 = 0
        try {
            id1 = (o1 as JSONObject)["id"] as Int
            id2 = (o2 as JSONObject)["id"] as Int
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (id1 < id2) {
            result = -1
        } else if (id1 != id2) {
            result = 1
        }
        return result
    }
}
