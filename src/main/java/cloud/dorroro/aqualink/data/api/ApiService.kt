/*
 * Declares the AquaLink backend's REST API as Retrofit suspend functions, grouped by resource:
 * auth, devices, sensors, alerts, rules, scheduled tasks, settings, AI chat, camera and export.
 * Each method returns a Retrofit Response, so an HTTP error status arrives as a response with
 * isSuccessful false instead of an exception, and the caller must check it. Network and parsing
 * failures still throw. Reads of lists and settings parse into model classes. Writes send
 * caller-built maps as JSON and get untyped maps back, so the caller chooses the field names. Gson
 * reads JSON numbers in those untyped maps as Double. Paths have no leading slash, so they resolve
 * under the base URL's own path.
 */
package cloud.dorroro.aqualink.data.api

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
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * API Service interface for AquaLink Backend. Without wildcards in its signatures, Retrofit can
 * read the Map<String, Any> bodies.
 */
@JvmSuppressWildcards
interface ApiService {

    // ==================== Authentication ====================

    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, String>): Response<LoginResponse>

    /**
     * The body map is sent as a JSON object of strings. Which keys the server expects is set by
     * the caller, not by this signature.
     */
    @PUT("api/auth/password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<Map<String, Any>>

    // ==================== Devices ====================

    @GET("api/devices")
    suspend fun getDevices(): Response<List<Device>>

    /**
     * The id is put into the {id} path segment. Because the action map holds only strings, any
     * numeric value must be sent as text.
     */
    @POST("api/devices/{id}/control")
    suspend fun controlDevice(
        @Path("id") id: Int,
        @Body action: Map<String, String>
    ): Response<Map<String, Any>>

    /**
     * Creation and the later update both take Map<String, Any>, so a partial map sends only the
     * fields it contains.
     */
    @POST("api/devices")
    suspend fun createDevice(@Body device: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Uses PUT on the same path shape that deleteDevice uses with DELETE. The verb alone selects
     * the operation.
     */
    @PUT("api/devices/{id}")
    suspend fun updateDevice(
        @Path("id") id: Int,
        @Body device: Map<String, Any>
    ): Response<Map<String, Any>>

    /**
     * A non-2xx reply, such as for an unknown id, comes back as an unsuccessful Response and is
     * not thrown.
     */
    @DELETE("api/devices/{id}")
    suspend fun deleteDevice(@Path("id") id: Int): Response<Map<String, Any>>

    @POST("api/devices/all/on")
    suspend fun turnAllOn(): Response<Map<String, Any>>

    /**
     * Like turnAllOn, this is a bodyless POST to a fixed path. The word all is literal text, not a
     * path parameter.
     */
    @POST("api/devices/all/off")
    suspend fun turnAllOff(): Response<Map<String, Any>>

    /**
     * Only the device id travels, in the path. No request body is sent.
     */
    @POST("api/devices/{id}/feed")
    suspend fun feedDevice(@Path("id") id: Int): Response<Map<String, Any>>

    /**
     * The board status shape is not modelled, so callers read keys out of the returned map.
     */
    @GET("api/boards")
    suspend fun getBoardsStatus(): Response<Map<String, Any>>

    // ==================== Sensors ====================

    @GET("api/sensors")
    suspend fun getSensors(): Response<List<Sensor>>

    /**
     * Mirrors createDevice: a JSON object built from the map, and an untyped reply.
     */
    @POST("api/sensors")
    suspend fun createSensor(@Body sensor: Map<String, Any>): Response<Map<String, Any>>

    /**
     * The sensor id goes into the path, and the map is the full JSON body.
     */
    @PUT("api/sensors/{id}")
    suspend fun updateSensor(
        @Path("id") id: Int,
        @Body sensor: Map<String, Any>
    ): Response<Map<String, Any>>

    /**
     * Deletes by path id. The result is the server's JSON as a map.
     */
    @DELETE("api/sensors/{id}")
    suspend fun deleteSensor(@Path("id") id: Int): Response<Map<String, Any>>

    /**
     * Retrofit leaves out any null query parameter. For example, getSensorData(limit = 50)
     * requests api/sensors/data?limit=50, and a call with no arguments fetches with no filters.
     * The time strings are URL-encoded and passed through as given.
     */
    @GET("api/sensors/data")
    suspend fun getSensorData(
        @Query("sensor_type") sensorType: String? = null,
        @Query("start_time") startTime: String? = null,
        @Query("end_time") endTime: String? = null,
        @Query("limit") limit: Int? = null
    ): Response<List<SensorData>>

    /**
     * Posts to the same path that getSensorData reads, and the verb decides the action.
     */
    @POST("api/sensors/data")
    suspend fun createSensorData(@Body data: Map<String, Any>): Response<Map<String, Any>>

    // ==================== Alerts ====================

    @GET("api/alerts")
    suspend fun getAlerts(
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("is_read") isRead: String? = null
    ): Response<AlertPageResponse>

    /**
     * Marks a single alert read with PUT, while marking all of them uses POST. Each verb must
     * match what the server accepts.
     */
    @PUT("api/alerts/{id}/read")
    suspend fun markAlertRead(@Path("id") id: Int): Response<Map<String, Any>>

    /**
     * A bodyless POST that applies to every alert at once.
     */
    @POST("api/alerts/read-all")
    suspend fun markAllAlertsRead(): Response<Map<String, Any>>

    /**
     * Deletes one alert by its path id.
     */
    @DELETE("api/alerts/{id}")
    suspend fun deleteAlert(@Path("id") id: Int): Response<Map<String, Any>>

    // ==================== Alert Rules ====================

    @GET("api/alert-rules")
    suspend fun getAlertRules(): Response<List<AlertRule>>

    /**
     * The rule fields come entirely from the caller's map.
     */
    @POST("api/alert-rules")
    suspend fun createAlertRule(@Body rule: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Updates a rule in place through its id in the path.
     */
    @PUT("api/alert-rules/{id}")
    suspend fun updateAlertRule(
        @Path("id") id: Int,
        @Body rule: Map<String, Any>
    ): Response<Map<String, Any>>

    /**
     * Deletes one alert rule by id.
     */
    @DELETE("api/alert-rules/{id}")
    suspend fun deleteAlertRule(@Path("id") id: Int): Response<Map<String, Any>>

    // ==================== Automation Rules ====================

    @GET("api/automation/rules")
    suspend fun getAutomationRules(): Response<List<AutomationRule>>

    /**
     * Automation rules sit under api/automation/rules, not api/automation-rules.
     */
    @POST("api/automation/rules")
    suspend fun createAutomationRule(@Body rule: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Updates an automation rule by its path id, with the map as the body.
     */
    @PUT("api/automation/rules/{id}")
    suspend fun updateAutomationRule(
        @Path("id") id: Int,
        @Body rule: Map<String, Any>
    ): Response<Map<String, Any>>

    /**
     * Deletes one automation rule by id.
     */
    @DELETE("api/automation/rules/{id}")
    suspend fun deleteAutomationRule(@Path("id") id: Int): Response<Map<String, Any>>

    // ==================== Scheduled Tasks ====================

    @GET("api/scheduled-tasks")
    suspend fun getScheduledTasks(): Response<List<ScheduledTask>>

    /**
     * The task body is an untyped map, just as in the other create calls.
     */
    @POST("api/scheduled-tasks")
    suspend fun createScheduledTask(@Body task: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Updates a scheduled task by its path id.
     */
    @PUT("api/scheduled-tasks/{id}")
    suspend fun updateScheduledTask(
        @Path("id") id: Int,
        @Body task: Map<String, Any>
    ): Response<Map<String, Any>>

    /**
     * Deletes one scheduled task by id.
     */
    @DELETE("api/scheduled-tasks/{id}")
    suspend fun deleteScheduledTask(@Path("id") id: Int): Response<Map<String, Any>>

    // ==================== Settings ====================

    @GET("api/settings/ai")
    suspend fun getAiSettings(): Response<AiSettings>

    /**
     * Saves with POST to the same path that getAiSettings reads with GET.
     */
    @POST("api/settings/ai")
    suspend fun saveAiSettings(@Body settings: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Parses the reply into the EmailSettings model.
     */
    @GET("api/settings/email")
    suspend fun getEmailSettings(): Response<EmailSettings>

    /**
     * Uses the same POST-to-save pattern as the AI settings.
     */
    @POST("api/settings/email")
    suspend fun saveEmailSettings(@Body settings: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Parses the reply into the WebdavSettings model.
     */
    @GET("api/settings/webdav")
    suspend fun getWebdavSettings(): Response<WebdavSettings>

    /**
     * Saves the WebDAV settings from an untyped map.
     */
    @POST("api/settings/webdav")
    suspend fun saveWebdavSettings(@Body settings: Map<String, Any>): Response<Map<String, Any>>

    /**
     * System settings have no model, so they are untyped on both read and write.
     */
    @GET("api/settings/system")
    suspend fun getSystemSettings(): Response<Map<String, Any>>

    /**
     * Posts the caller's map back to the path that getSystemSettings reads.
     */
    @POST("api/settings/system")
    suspend fun saveSystemSettings(@Body settings: Map<String, Any>): Response<Map<String, Any>>

    // ==================== AI Chat ====================

    @Streaming
    @POST("api/ai/chat")
    suspend fun chatWithAi(@Body body: Map<String, Any>): Response<ResponseBody>

    // ==================== Camera & Recordings ====================

    @GET("api/camera/snapshot")
    suspend fun getSnapshot(): Response<ResponseBody>

    /**
     * The flash command is whatever the caller's map holds.
     */
    @POST("api/camera/flash")
    suspend fun controlFlash(@Body body: Map<String, Any>): Response<Map<String, Any>>

    /**
     * Page, per-page count and type are optional, and null values are dropped from the URL. The
     * reply is an untyped map, not a model.
     */
    @GET("api/camera/recordings")
    suspend fun getRecordings(
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("type") type: String? = null
    ): Response<Map<String, Any>>

    /**
     * Returns the recording statistics as an untyped map.
     */
    @GET("api/camera/recordings/stats")
    suspend fun getRecordingStats(): Response<Map<String, Any>>

    /**
     * Deletes one recording by its path id.
     */
    @DELETE("api/camera/recordings/{id}")
    suspend fun deleteRecording(@Path("id") id: Int): Response<Map<String, Any>>

    /**
     * A bodyless POST, so the server alone decides which recordings to remove.
     */
    @POST("api/camera/recordings/cleanup")
    suspend fun cleanupRecordings(): Response<Map<String, Any>>

    /**
     * A bodyless POST that asks the server to produce the video.
     */
    @POST("api/camera/recordings/generate")
    suspend fun generateHourlyVideo(): Response<Map<String, Any>>

    /**
     * Starting and stopping recording are separate bodyless POSTs.
     */
    @POST("api/camera/record/start")
    suspend fun startRecording(): Response<Map<String, Any>>

    /**
     * Pairs with startRecording, and it carries no state of its own.
     */
    @POST("api/camera/record/stop")
    suspend fun stopRecording(): Response<Map<String, Any>>

    // ==================== Export ====================

    @GET("api/sensors/data/export")
    suspend fun exportSensorData(
        @Query("sensor_type") sensorType: String? = null,
        @Query("start_time") startTime: String? = null,
        @Query("end_time") endTime: String? = null
    ): Response<ResponseBody>
}
