/*
 * Stores lists of sensors, devices, alerts, sensor readings, rules, tasks and board status as Gson
 * JSON in one private SharedPreferences file. Each save also writes a timestamp under a matching
 * time key. Readers get the decoded list, or null when nothing was stored or the JSON cannot be
 * parsed. The time getters return 0 before the first save, and formatCacheTime turns a stored
 * timestamp into a short relative label. An in-memory offline flag sits beside the cache and is
 * never persisted.
 */
package cloud.dorroro.aqualink.data.local

import android.content.Context

import cloud.dorroro.aqualink.AquaLinkApp
import cloud.dorroro.aqualink.data.model.Alert
import cloud.dorroro.aqualink.data.model.AutomationRule
import cloud.dorroro.aqualink.data.model.Device
import cloud.dorroro.aqualink.data.model.ScheduledTask
import cloud.dorroro.aqualink.data.model.Sensor
import cloud.dorroro.aqualink.data.model.SensorData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 数据本地缓存
 */
object LocalCache {

    private const val PREFS_NAME = "aqualink_cache"
    private const val KEY_SENSORS = "cache_sensors"
    private const val KEY_DEVICES = "cache_devices"
    private const val KEY_ALERTS = "cache_alerts"
    private const val KEY_SENSOR_DATA = "cache_sensor_data"
    private const val KEY_RULES = "cache_rules"
    private const val KEY_TASKS = "cache_tasks"
    private const val KEY_BOARD_STATUS = "cache_board_status"

    /**
     * Each time key pairs with the data key above it; a getter reading a missing time key gets 0.
     */
    private const val KEY_SENSORS_TIME = "cache_sensors_time"
    private const val KEY_DEVICES_TIME = "cache_devices_time"
    private const val KEY_ALERTS_TIME = "cache_alerts_time"
    private const val KEY_SENSOR_DATA_TIME = "cache_sensor_data_time"
    private const val KEY_RULES_TIME = "cache_rules_time"
    private const val KEY_TASKS_TIME = "cache_tasks_time"
    private const val KEY_BOARD_STATUS_TIME = "cache_board_status_time"

    private val gson = Gson()

    /**
     * Resolved on first access, so AquaLinkApp.instance must already be set before any cache
     * method runs.
     */
    private val prefs by lazy {
        AquaLinkApp.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    // 传感器缓存
    fun saveSensors(data: List<Sensor>) {
        // Data and timestamp go into one editor, so they are committed together; apply writes to
        // disk asynchronously.
        prefs.edit()
            .putString(KEY_SENSORS, gson.toJson(data))
            .putLong(KEY_SENSORS_TIME, System.currentTimeMillis())
            .apply()
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, so Gson builds Sensor elements
     * rather than untyped maps.
     */
    fun getSensors(): List<Sensor>? = loadList(KEY_SENSORS, object : TypeToken<List<Sensor>>() {})

    /**
     * A result of 0 means never saved, and formatCacheTime turns that into an empty string.
     */
    fun getSensorsCacheTime(): Long = prefs.getLong(KEY_SENSORS_TIME, 0)

    // 设备缓存
    fun saveDevices(data: List<Device>) {
        prefs.edit()
            .putString(KEY_DEVICES, gson.toJson(data))
            .putLong(KEY_DEVICES_TIME, System.currentTimeMillis())
            .apply()
    }

    fun getDevices(): List<Device>? = loadList(KEY_DEVICES, object : TypeToken<List<Device>>() {})

    fun getDevicesCacheTime(): Long = prefs.getLong(KEY_DEVICES_TIME, 0)

    // 告警缓存
    fun saveAlerts(data: List<Alert>) {
        prefs.edit()
            .putString(KEY_ALERTS, gson.toJson(data))
            .putLong(KEY_ALERTS_TIME, System.currentTimeMillis())
            .apply()
    }

    fun getAlerts(): List<Alert>? = loadList(KEY_ALERTS, object : TypeToken<List<Alert>>() {})

    fun getAlertsCacheTime(): Long = prefs.getLong(KEY_ALERTS_TIME, 0)

    // 传感器数据缓存
    fun saveSensorData(data: List<SensorData>) {
        prefs.edit()
            .putString(KEY_SENSOR_DATA, gson.toJson(data))
            .putLong(KEY_SENSOR_DATA_TIME, System.currentTimeMillis())
            .apply()
    }

    fun getSensorData(): List<SensorData>? = loadList(KEY_SENSOR_DATA, object : TypeToken<List<SensorData>>() {})

    fun getSensorDataCacheTime(): Long = prefs.getLong(KEY_SENSOR_DATA_TIME, 0)

    // 规则缓存
    fun saveRules(data: List<AutomationRule>) {
        prefs.edit()
            .putString(KEY_RULES, gson.toJson(data))
            .putLong(KEY_RULES_TIME, System.currentTimeMillis())
            .apply()
    }

    fun getRules(): List<AutomationRule>? = loadList(KEY_RULES, object : TypeToken<List<AutomationRule>>() {})

    fun getRulesCacheTime(): Long = prefs.getLong(KEY_RULES_TIME, 0)

    // 任务缓存
    fun saveTasks(data: List<ScheduledTask>) {
        prefs.edit()
            .putString(KEY_TASKS, gson.toJson(data))
            .putLong(KEY_TASKS_TIME, System.currentTimeMillis())
            .apply()
    }

    fun getTasks(): List<ScheduledTask>? = loadList(KEY_TASKS, object : TypeToken<List<ScheduledTask>>() {})

    fun getTasksCacheTime(): Long = prefs.getLong(KEY_TASKS_TIME, 0)

    // 板子状态缓存
    fun saveBoardStatus(data: List<Map<String, Any>>) {
        prefs.edit()
            .putString(KEY_BOARD_STATUS, gson.toJson(data))
            .putLong(KEY_BOARD_STATUS_TIME, System.currentTimeMillis())
            .apply()
    }

    /**
     * Same logic as loadList, written out inline; with Any values, Gson's default decodes JSON
     * numbers as Double.
     */
    fun getBoardStatus(): List<Map<String, Any>>? {
        val json = prefs.getString(KEY_BOARD_STATUS, null) ?: return null
        return try {
            val type = object : TypeToken<List<Map<String, Any>>>() {}.type
            gson.fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    fun getBoardStatusCacheTime(): Long = prefs.getLong(KEY_BOARD_STATUS_TIME, 0)

    // 离线模式标记（仅内存）
    var isOfflineMode: Boolean = false
        /**
         * Only notifyOffline and notifyOnline change this value, and a new process always starts
         * online.
         */
        private set

    fun notifyOffline() {
        isOfflineMode = true
    }

    fun notifyOnline() {
        isOfflineMode = false
    }

    /**
     * 格式化缓存时间为可读字符串
     */
    fun formatCacheTime(timeMs: Long): String {
        // 0 is the default from the time getters, meaning nothing was cached.
        if (timeMs == 0L) return ""
        val diff = System.currentTimeMillis() - timeMs
        // Integer division. For 90 minutes ago, diff is 5,400,000 ms, giving 90 minutes, then
        // "1小时前". A timestamp in the future gives a negative diff and falls into "刚刚".
        val minutes = diff / 60000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            // 1440 minutes is one day; 3000 minutes gives 3000 / 1440 = 2, so "2天前".
            minutes < 1440 -> "${minutes / 60}小时前"
            else -> "${minutes / 1440}天前"
        }
    }

    /**
     * Returns null both for a missing key and for JSON that Gson fails to parse, so callers cannot
     * tell the two apart.
     */
    private fun <T> loadList(key: String, typeToken: TypeToken<T>): T? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            gson.fromJson(json, typeToken.type)
        } catch (e: Exception) {
            null
        }
    }
}
