/*
 * Wraps each backend endpoint in a suspend function that turns a Retrofit Response into a Kotlin
 * Result, so callers branch on onSuccess and onFailure rather than on status codes. Most calls go
 * through call, which maps a 2xx answer with a body to success and anything else, including a
 * thrown exception, to failure. Cancellation is rethrown so that coroutine scopes still stop. List
 * reads go through cached, which also stores each success in LocalCache and answers from that
 * cache on an IOException. Both paths share unwrap, which takes the failure message from the error
 * body's "error" field or from the status code.
 */
package cloud.dorroro.aqualink.data.repository

import cloud.dorroro.aqualink.data.api.ApiService
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.local.LocalCache
import cloud.dorroro.aqualink.data.model.AiSettings
import cloud.dorroro.aqualink.data.model.AlertPageResponse
import cloud.dorroro.aqualink.data.model.AlertRule
import cloud.dorroro.aqualink.data.model.AutomationRule
import cloud.dorroro.aqualink.data.model.Device
import cloud.dorroro.aqualink.data.model.EmailSettings
import cloud.dorroro.aqualink.data.model.LoginResponse
import cloud.dorroro.aqualink.data.model.ScheduledTask
import cloud.dorroro.aqualink.data.model.Sensor
import cloud.dorroro.aqualink.data.model.SensorData
import cloud.dorroro.aqualink.data.model.WebdavSettings
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 数据仓库：每个调用返回 Result，2xx 为成功，其余状态码与网络错误为失败。
 * 列表类数据成功时写入 LocalCache；后端不可达时回退到缓存并进入离线模式。
 */
class AquaRepository {

    /**
     * Taken from RetrofitClient when the repository is built; every request below goes through it.
     */
    internal val api: ApiService = RetrofitClient.apiService
    /**
     * Used by unwrap to parse error bodies. It is internal like api, so code elsewhere in the
     * module can use both, such as emitChatWithAiStream, which is handed this repository.
     */
    internal val gson = Gson()

    // ==================== 流式 AI ====================

    sealed class AiStreamChunk {
        // Subtypes of the sealed chunk that chatWithAiStream emits. A `when` over them is
        // exhaustive, so adding a subtype breaks every collector that has no else branch.
        data class Reasoning(val text: String) : AiStreamChunk()
        data class Content(val text: String) : AiStreamChunk()
        data class DeviceControl(val deviceName: String, val action: String, val success: Boolean) : AiStreamChunk()
        // Unlike DeviceControl, which carries a success flag, this carries the deviceId and
        // deviceType, with deviceId being the value that controlDevice takes.
        data class DeviceControlRequest(
            val deviceName: String,
            val action: String,
            val deviceId: Int,
            val deviceType: String
        ) : AiStreamChunk()
        // Every field is non-null, so whatever builds a suggestion must supply a value for each
        // one. The conditions, logic, expression and change fields cover the same modes whose
        // fields rulePayload in ControlsFragment sends.
        data class AutomationRuleSuggestion(
            val name: String,
            val sensorType: String,
            val operator: String,
            val threshold: Double,
            val deviceName: String,
            val action: String,
            val conditions: List<RuleCondition>,
            val logic: String,
            val expression: String,
            val cooldown: Int,
            val changeOperator: String,
            val changeThreshold: Double
        ) : AiStreamChunk()
        data class Error(val message: String) : AiStreamChunk()

        // This is nested in AiStreamChunk but does not extend it, so it can only appear inside
        // AutomationRuleSuggestion and can never be emitted on its own.
        data class RuleCondition(val sensorType: String, val operator: String, val threshold: Double)
    }

    /** The body is read line by line with blocking IO, so the flow runs on the IO dispatcher. */
    fun chatWithAiStream(message: String): Flow<AiStreamChunk> =
        flow { emitChatWithAiStream(message, this@AquaRepository) }.flowOn(Dispatchers.IO)

    // ==================== 认证 ====================

    suspend fun login(username: String, password: String): Result<LoginResponse> =
        call { api.login(mapOf("username" to username, "password" to password)) }

    /**
     * Both passwords are sent under snake_case keys, and the answer comes back as the raw JSON
     * object in a map.
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): Result<Map<String, Any>> =
        call { api.changePassword(mapOf("old_password" to oldPassword, "new_password" to newPassword)) }

    // ==================== 设备 ====================

    suspend fun getDevices(): Result<List<Device>> =
        cached({ api.getDevices() }, LocalCache::saveDevices, LocalCache::getDevices)

    /**
     * The action string is passed through unchanged; ControlsFragment sends "on" or "off".
     */
    suspend fun controlDevice(id: Int, action: String): Result<Map<String, Any>> =
        call { api.controlDevice(id, mapOf("action" to action)) }

    suspend fun feedDevice(id: Int): Result<Map<String, Any>> = call { api.feedDevice(id) }

    suspend fun turnAllOn(): Result<Map<String, Any>> = call { api.turnAllOn() }

    suspend fun turnAllOff(): Result<Map<String, Any>> = call { api.turnAllOff() }

    /** The board list inside the api/boards answer. */
    suspend fun getBoardsStatus(): Result<List<Map<String, Any>>> = cached(
        {
            // The status is checked here because this lambda reshapes the body before cached sees
            // it.
            val response = api.getBoardsStatus()
            // An error answer keeps its own error body, so unwrap can still read the backend's
            // message from it.
            if (!response.isSuccessful) Response.error(response.errorBody()!!, response.raw())
            else Response.success(
                (response.body()?.get("boards") as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>(),
                response.raw()
            )
        },
        LocalCache::saveBoardStatus,
        LocalCache::getBoardStatus
    )

    // ==================== 传感器 ====================

    suspend fun getSensors(): Result<List<Sensor>> =
        cached({ api.getSensors() }, LocalCache::saveSensors, LocalCache::getSensors)

    /**
     * All filters are optional. The load function takes no arguments, so the offline answer cannot
     * depend on them: the last cached list answers whatever filter was asked for.
     */
    suspend fun getSensorData(
        sensorType: String? = null,
        startTime: String? = null,
        endTime: String? = null,
        limit: Int? = null
    ): Result<List<SensorData>> = cached(
        { api.getSensorData(sensorType, startTime, endTime, limit) },
        LocalCache::saveSensorData,
        LocalCache::getSensorData
    )

    suspend fun createSensorData(sensorId: Int, value: Double): Result<Map<String, Any>> =
        call { api.createSensorData(mapOf("sensor_id" to sensorId, "value" to value)) }

    /**
     * The raw body is returned and not cached, so the caller decides how to read the exported
     * file.
     */
    suspend fun exportSensorData(sensorType: String?, startTime: String?, endTime: String?): Result<ResponseBody> =
        call { api.exportSensorData(sensorType, startTime, endTime) }

    // ==================== 告警 ====================

    /** The newest alerts, one page of [limit]; offline, the cached alert list. */
    suspend fun getAlerts(limit: Int? = null): Result<AlertPageResponse> = cached(
        { api.getAlerts(page = 1, perPage = limit) },
        { LocalCache.saveAlerts(it.alerts) },
        { LocalCache.getAlerts()?.let { AlertPageResponse(it, it.size, 1, limit ?: it.size, 1) } }
    )

    suspend fun markAlertRead(id: Int): Result<Map<String, Any>> = call { api.markAlertRead(id) }

    suspend fun getAlertRules(): Result<List<AlertRule>> = call { api.getAlertRules() }

    suspend fun createAlertRule(rule: Map<String, Any>): Result<Map<String, Any>> = call { api.createAlertRule(rule) }

    suspend fun updateAlertRule(id: Int, rule: Map<String, Any>): Result<Map<String, Any>> =
        call { api.updateAlertRule(id, rule) }

    suspend fun deleteAlertRule(id: Int): Result<Map<String, Any>> = call { api.deleteAlertRule(id) }

    // ==================== 自动化规则 / 定时任务 ====================

    suspend fun getAutomationRules(): Result<List<AutomationRule>> =
        cached({ api.getAutomationRules() }, LocalCache::saveRules, LocalCache::getRules)

    suspend fun createAutomationRule(rule: Map<String, Any>): Result<Map<String, Any>> =
        call { api.createAutomationRule(rule) }

    suspend fun updateAutomationRule(id: Int, rule: Map<String, Any>): Result<Map<String, Any>> =
        call { api.updateAutomationRule(id, rule) }

    suspend fun deleteAutomationRule(id: Int): Result<Map<String, Any>> = call { api.deleteAutomationRule(id) }

    suspend fun getScheduledTasks(): Result<List<ScheduledTask>> =
        cached({ api.getScheduledTasks() }, LocalCache::saveTasks, LocalCache::getTasks)

    suspend fun createScheduledTask(task: Map<String, Any>): Result<Map<String, Any>> =
        call { api.createScheduledTask(task) }

    suspend fun deleteScheduledTask(id: Int): Result<Map<String, Any>> = call { api.deleteScheduledTask(id) }

    // ==================== 设置 ====================

    suspend fun getEmailSettings(): Result<EmailSettings> = call { api.getEmailSettings() }

    suspend fun saveEmailSettings(settings: Map<String, Any>): Result<Map<String, Any>> =
        call { api.saveEmailSettings(settings) }

    suspend fun getWebdavSettings(): Result<WebdavSettings> = call { api.getWebdavSettings() }

    suspend fun saveWebdavSettings(settings: Map<String, Any>): Result<Map<String, Any>> =
        call { api.saveWebdavSettings(settings) }

    suspend fun getAiSettings(): Result<AiSettings> = call { api.getAiSettings() }

    suspend fun saveAiSettings(settings: Map<String, Any>): Result<Map<String, Any>> =
        call { api.saveAiSettings(settings) }

    suspend fun getSystemSettings(): Result<Map<String, Any>> = call { api.getSystemSettings() }

    suspend fun saveSystemSettings(settings: Map<String, Any>): Result<Map<String, Any>> =
        call { api.saveSystemSettings(settings) }

    // ==================== 摄像头 ====================

    suspend fun getSnapshot(): Result<ResponseBody> = call { api.getSnapshot() }

    suspend fun controlFlash(action: String): Result<Map<String, Any>> = call { api.controlFlash(mapOf("action" to action)) }

    suspend fun startRecording(): Result<Map<String, Any>> = call { api.startRecording() }

    suspend fun stopRecording(): Result<Map<String, Any>> = call { api.stopRecording() }

    suspend fun getRecordings(page: Int?, perPage: Int?, type: String?): Result<Map<String, Any>> =
        call { api.getRecordings(page, perPage, type) }

    suspend fun getRecordingStats(): Result<Map<String, Any>> = call { api.getRecordingStats() }

    suspend fun generateHourlyVideo(): Result<Map<String, Any>> = call { api.generateHourlyVideo() }

    suspend fun cleanupRecordings(): Result<Map<String, Any>> = call { api.cleanupRecordings() }

    // ==================== 内部 ====================

    /** Success with the body on a 2xx answer; otherwise a failure whose message says why. */
    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> = try {
        // request() runs inside the try, so an exception thrown while building or sending the
        // request also becomes a failure.
        unwrap(request())
    } catch (e: CancellationException) {
        // This is rethrown rather than wrapped, because a failure Result would let the caller
        // carry on after its scope was cancelled.
        throw e
    } catch (e: Exception) {
        // Anything else, e.g. an IOException or a JSON parse error, becomes a failure, and the
        // cache is never touched on this path.
        Result.failure(e)
    }

    /**
     * Like [call], and keeps what a success brought in the cache. When the backend cannot be
     * reached (an IOException; an HTTP error is not one), the cached data answers, if there is any,
     * and the app goes into offline mode.
     */
    private suspend fun <T> cached(
        request: suspend () -> Response<T>,
        save: (T) -> Unit,
        load: () -> T?
    ): Result<T> = try {
        // unwrap turns an HTTP error into a failure without throwing, so a 500 neither saves nor
        // falls back to the cache; only a success is saved.
        unwrap(request()).onSuccess {
            save(it)
            // Called on each success; it pairs with notifyOffline below.
            LocalCache.notifyOnline()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: IOException) {
        // Any IOException counts, e.g. a timeout or a refused connection. Offline mode is
        // signalled even when the cache is empty and the call still fails.
        LocalCache.notifyOffline()
        // With no cached data the original IOException is returned, so the caller sees the network
        // error rather than an empty list.
        load()?.let { Result.success(it) } ?: Result.failure(e)
    } catch (e: Exception) {
        Result.failure(e)
    }

    private fun <T> unwrap(response: Response<T>): Result<T> {
        val body = response.body()
        // A 2xx with no body (e.g. a 204) also fails here, because every result type is non-null.
        if (response.isSuccessful && body != null) return Result.success(body)
        // The backend names the fault in {"error": "..."}; failing that, the status code does.
        val message = try {
            // string() consumes the error body. A body that is not JSON, a body that is not an
            // object, or a missing field all end in null.
            gson.fromJson(response.errorBody()?.string(), JsonObject::class.java)?.get("error")?.asString
        } catch (_: Exception) {
            null
        }
        // E.g. a 404 whose body has no "error" field gives the message 请求失败: 404.
        return Result.failure(Exception(message ?: "请求失败: ${response.code()}"))
    }
}
