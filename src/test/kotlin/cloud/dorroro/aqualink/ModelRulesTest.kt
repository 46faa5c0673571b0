/*
 * Checks logic that runs on the plain JVM: the mode both rule types infer from their fields, the
 * lenient boolean reading of the API's Gson, the once-only token expiry callback and the cache age
 * text. AuthExpiredHandler is shared state, so its test resets it before it starts and again when
 * it ends.
 */
package cloud.dorroro.aqualink

import cloud.dorroro.aqualink.data.api.AuthExpiredHandler
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.local.LocalCache
import cloud.dorroro.aqualink.data.model.AlertRule
import cloud.dorroro.aqualink.data.model.AutomationRule
import cloud.dorroro.aqualink.data.model.Device
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules under the jobs that need no Android. */
class ModelRulesTest {

    @Test
    fun infersTheRuleModeWithTheSamePrecedenceForBothKindsOfRule() {
        val two = """[{"sensor_id":1,"operator":">","threshold":1},{"sensor_id":2,"operator":"<","threshold":2}]"""
        val one = """[{"sensor_id":1,"operator":">","threshold":1}]"""
        // Precedence from the top: a change operator with an expression, a change operator alone,
        // an expression, several conditions, then one condition. Blank fields and conditions that
        // are not JSON fall back to SINGLE.
        val cases = listOf(
            Triple("abs>", "a+b", two) to "CHANGE_EXPRESSION",
            Triple("abs>", null, two) to "CHANGE_SENSOR",
            Triple(null, "a+b", two) to "EXPRESSION",
            Triple(null, null, two) to "MULTI",
            Triple(null, null, one) to "SINGLE",
            Triple("", " ", "not json") to "SINGLE"
        )
        for ((fields, mode) in cases) {
            val (change, expression, conditions) = fields
            val alert = AlertRule(1, "r", conditions = conditions, expression = expression, changeOperator = change)
            val automation = AutomationRule(1, "r", conditions = conditions, expression = expression, changeOperator = change, deviceId = 1, action = "on")
            // The triple is the assertion message, so a failure names its case.
            assertEquals("$fields", mode, alert.getMode().name)
            assertEquals("$fields", mode, automation.mode.name)
        }
    }

    @Test
    fun readsBooleansLeniently() {
        // get(null) reads a static field, so the Gson comes from RetrofitClient itself;
        // isAccessible is needed because the field is private.
        val gson = RetrofitClient::class.java.getDeclaredField("gson").apply { isAccessible = true }.get(null) as Gson
        // Expected results: nonzero whole numbers and strings such as "Yes" or "1" read as true,
        // 0.5 and "no" read as false, and JSON null stays null.
        val cases = mapOf("true" to true, "2" to true, "0.5" to false, "\"Yes\"" to true, "\"1\"" to true, "\"no\"" to false, "null" to null)
        for ((json, expected) in cases) {
            assertEquals(json, expected, gson.fromJson("""{"id":1,"name":"d","is_on":$json}""", Device::class.java).isOn)
        }
    }

    @Test
    fun firesTheExpiryOnceUntilReset() {
        var calls = 0
        AuthExpiredHandler.reset()
        AuthExpiredHandler.onTokenExpired = { calls++ }
        AuthExpiredHandler.notifyExpired()
        AuthExpiredHandler.notifyExpired()
        assertEquals(1, calls)
        AuthExpiredHandler.reset()
        AuthExpiredHandler.notifyExpired()
        assertEquals(2, calls)
        // The callback is cleared and the handler reset so that tests run after this one start
        // unarmed.
        AuthExpiredHandler.onTokenExpired = null
        AuthExpiredHandler.reset()
    }

    @Test
    fun formatsTheCacheAge() {
        val now = System.currentTimeMillis()
        // A time of 0 gives an empty string. 90 minutes shows as one hour and 1500 minutes (25
        // hours) as one day, so each unit is rounded down.
        assertEquals("", LocalCache.formatCacheTime(0))
        assertEquals("刚刚", LocalCache.formatCacheTime(now - 30_000))
        assertEquals("5分钟前", LocalCache.formatCacheTime(now - 5 * 60_000))
        assertEquals("1小时前", LocalCache.formatCacheTime(now - 90 * 60_000))
        assertEquals("1天前", LocalCache.formatCacheTime(now - 1500 * 60_000L))
    }
}
