// A stand-in for the AquaLink backend server. The real backend commands aquarium boards, relays
// and a camera, and cannot be had here; this plain in-memory server answers every call of the
// app's ApiService instead. It starts from stubs/backend/seed.json (boards, sensors, devices,
// readings, accounts), keeps in memory what the app sends, and computes every answer from that
// state. Run it alone with main() below; tests start and stop it in-process.
package aqualink.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.abs
import kotlin.math.ceil

typealias Row = MutableMap<String, Any?>

private class HttpError(val status: Int, message: String) : Exception(message)
private class Reply(val status: Int, val bytes: ByteArray, val type: String, val stream: Boolean = false)
private class Call(val params: Map<String, String>, val query: Map<String, String>, val body: Row, val user: Row?) {
    val id: Int get() = params.getValue("id").toInt()
    fun q(name: String): String? = query[name]?.takeIf { it.isNotBlank() }
}

private fun fail(status: Int, message: String): Nothing = throw HttpError(status, message)
private fun num(v: Any?): Double? = when (v) { is Number -> v.toDouble(); is String -> v.trim().toDoubleOrNull(); else -> null }
private fun truthy(v: Any?): Boolean = v == true || v == "true" || (v is Number && v.toDouble() != 0.0)
private val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
private fun now(): String = LocalDateTime.now().format(TIME)
private fun minutesAgo(m: Double): String = LocalDateTime.now().minusSeconds((m * 60).toLong()).format(TIME)

class Backend(private val seedFile: File = File("stubs/backend/seed.json")) {
    var port: Int = 0
    val url: String get() = "http://127.0.0.1:$port/"
    val settings: MutableMap<String, MutableMap<String, Any?>> = linkedMapOf()
    val flashActions: MutableList<String> = mutableListOf()
    val fedDevices: MutableList<Int> = mutableListOf()
    @Volatile var failNext: Int = 0

    private val lock = Any()
    private val tables = linkedMapOf<String, MutableList<Row>>()
    private val tokens = mutableMapOf<String, Int>()          // token -> user id; kept across reset()
    private var recordingSince: LocalDateTime? = null
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping()
        .registerTypeAdapter(Double::class.javaObjectType, JsonSerializer<Double> { v, _, _ ->
            if (v % 1.0 == 0.0 && abs(v) < 1e15) JsonPrimitive(v.toLong()) else JsonPrimitive(v)
        }).create()

    init { reset() }

    fun table(name: String): MutableList<Row> = tables[name] ?: error("no table $name")

    fun start(port: Int = 0): Int = synchronized(lock) {
        server?.let { return this.port }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), if (port != 0) port else this.port), 0)
        executor = Executors.newCachedThreadPool { r -> Thread(r, "aqualink-backend").apply { isDaemon = true } }
        s.executor = executor
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        this.port = s.address.port
        this.port
    }

    fun stop() {
        val s = synchronized(lock) { server.also { server = null } } ?: return
        s.stop(0)
        executor?.shutdownNow()
    }

    /** Reloads the seed: every table and setting as in seed.json, nothing the app sent. */
    @Suppress("UNCHECKED_CAST")
    fun reset(): Unit = synchronized(lock) {
        val seed = gson.fromJson(seedFile.readText(), Map::class.java) as Map<String, Any?>
        val timeField = mapOf("boards" to "last_heartbeat", "sensor_data" to "timestamp", "recordings" to "timestamp")
        for (name in listOf("users", "boards", "sensors", "devices", "sensor_data", "alerts", "alert_rules",
                "automation_rules", "scheduled_tasks", "recordings")) {
            val rows = (seed[name] as? List<*>).orEmpty().filterIsInstance<Map<String, Any?>>().map { LinkedHashMap(it) as Row }
            // Seed times are relative ("minutes_ago"), so readings and heartbeats are always recent.
            rows.forEach { r -> num(r.remove("minutes_ago"))?.let { r[timeField[name] ?: "created_at"] = minutesAgo(it) } }
            tables.getOrPut(name) { mutableListOf() }.apply { clear(); addAll(rows) }
        }
        settings.clear()
        for (name in listOf("ai", "email", "webdav", "system")) {
            settings[name] = LinkedHashMap(((seed["settings"] as? Map<*, *>)?.get(name) as? Map<String, Any?>).orEmpty())
        }
        flashActions.clear(); fedDevices.clear(); failNext = 0; recordingSince = null
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private fun json(body: Any?, status: Int = 200) =
        Reply(status, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(lock) { dispatch(ex) }
        } catch (e: HttpError) {
            json(mapOf("error" to e.message), e.status)
        } catch (e: Exception) {
            json(mapOf("error" to (e.message ?: e.toString())), 500)
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        try {
            if (reply.stream) {
                ex.responseHeaders.set("Cache-Control", "no-cache")
                ex.sendResponseHeaders(reply.status, 0)
                reply.bytes.toString(Charsets.UTF_8).split("\n\n").filter { it.isNotEmpty() }
                    .forEach { ex.responseBody.write("$it\n\n".toByteArray()); ex.responseBody.flush() }
            } else {
                ex.sendResponseHeaders(reply.status, reply.bytes.size.toLong())
                ex.responseBody.write(reply.bytes)
            }
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath.trimEnd('/')
        val method = ex.requestMethod.uppercase()
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        if (path != "/api/auth/login" && failNext > 0) { failNext--; fail(500, "simulated server error") }
        if (!path.startsWith("/api/")) fail(404, "not found")
        val segs = path.removePrefix("/api/").split("/")
        for ((key, handler) in routes) {
            val (m, pattern) = key.split(" ")
            val params = match(pattern.split("/"), segs) ?: continue
            if (m != method) continue
            val user = if (key != "POST auth/login") currentUser(ex) else null
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            @Suppress("UNCHECKED_CAST")
            val body = if (text.isBlank()) linkedMapOf() else try {
                LinkedHashMap(gson.fromJson(text, Map::class.java) as Map<String, Any?>) as Row
            } catch (e: Exception) { fail(400, "请求体不是 JSON 对象") }
            return handler(Call(params, query, body, user))
        }
        fail(404, "not found")
    }

    private fun match(pattern: List<String>, segs: List<String>): Map<String, String>? {
        if (pattern.size != segs.size) return null
        val params = mutableMapOf<String, String>()
        for ((p, s) in pattern.zip(segs)) when {
            p == "{id}" -> if (s.toIntOrNull() != null) params["id"] = s else return null
            p.startsWith("{") -> params[p.trim('{', '}')] = URLDecoder.decode(s, "UTF-8")
            p != s -> return null
        }
        return params
    }

    private fun currentUser(ex: HttpExchange): Row {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val uid = tokens[token] ?: fail(401, "未登录或登录已过期")
        return byId("users", uid) ?: fail(401, "用户不存在")
    }

    private val routes: List<Pair<String, (Call) -> Reply>> = listOf(
        "POST auth/login" to ::login,
        "PUT auth/password" to ::changePassword,
        "GET devices" to { _ -> json(table("devices")) },
        "POST devices" to { c -> json(create("devices", c.body)) },
        "POST devices/all/on" to { _ -> switchAll(true) },
        "POST devices/all/off" to { _ -> switchAll(false) },
        "PUT devices/{id}" to { c -> json(update("devices", c.id, c.body)) },
        "DELETE devices/{id}" to { c -> delete("devices", c.id) },
        "POST devices/{id}/control" to ::control,
        "POST devices/{id}/feed" to ::feed,
        "GET boards" to { _ -> json(mapOf("boards" to table("boards"))) },
        "GET sensors" to { _ -> json(table("sensors").map(::sensorView)) },
        "POST sensors" to { c -> json(create("sensors", c.body)) },
        "GET sensors/data" to { c -> json(selectData(c).let { d -> c.q("limit")?.toIntOrNull()?.let { d.take(it) } ?: d }) },
        "POST sensors/data" to ::addReading,
        "GET sensors/data/export" to ::exportCsv,
        "PUT sensors/{id}" to { c -> json(sensorView(update("sensors", c.id, c.body))) },
        "DELETE sensors/{id}" to { c -> delete("sensors", c.id) },
        "GET alerts" to ::alerts,
        "POST alerts/read-all" to ::readAll,
        "PUT alerts/{id}/read" to { c -> json((byId("alerts", c.id) ?: fail(404, "告警不存在")).apply { this["is_read"] = true }) },
        "DELETE alerts/{id}" to { c -> delete("alerts", c.id) },
        "GET settings/{name}" to { c -> json(publicSettings(c.params.getValue("name"))) },
        "POST settings/{name}" to ::saveSettings,
        "POST ai/chat" to ::chat,
        "GET camera/snapshot" to { _ -> Reply(200, snapshot(), "image/png") },
        "POST camera/flash" to ::flash,
        "POST camera/record/start" to ::recordStart,
        "POST camera/record/stop" to ::recordStop,
        "GET camera/recordings" to ::recordings,
        "GET camera/recordings/stats" to { _ -> json(recordingStats()) },
        "POST camera/recordings/generate" to { _ -> json(addRecording("hourly_video", 3600)) },
        "POST camera/recordings/cleanup" to ::cleanup,
        "DELETE camera/recordings/{id}" to { c -> delete("recordings", c.id) },
    ) + listOf("alert_rules" to "alert-rules", "automation_rules" to "automation/rules", "scheduled_tasks" to "scheduled-tasks")
        .flatMap { (t, p) ->
            listOf<Pair<String, (Call) -> Reply>>(
                "GET $p" to { _ -> json(table(t).map(::ruleView)) },
                "POST $p" to { c -> json(ruleView(create(t, c.body))) },
                "PUT $p/{id}" to { c -> json(ruleView(update(t, c.id, c.body))) },
                "DELETE $p/{id}" to { c -> delete(t, c.id) },
            )
        }

    // ---------------------------------------------------------------- tables

    private fun byId(t: String, id: Int): Row? = table(t).firstOrNull { num(it["id"])?.toInt() == id }
    private fun nextId(t: String): Double = (table(t).maxOfOrNull { num(it["id"]) ?: 0.0 } ?: 0.0) + 1

    private val required = mapOf(
        "devices" to listOf("name"), "sensors" to listOf("name", "type"), "alert_rules" to listOf("name"),
        "automation_rules" to listOf("name", "device_id", "action"), "scheduled_tasks" to listOf("name", "device_id", "action"),
    )
    private val defaults = mapOf(
        "devices" to mapOf("is_on" to false), "alert_rules" to mapOf("severity" to "warning", "logic" to "AND", "cooldown" to 300.0),
        "automation_rules" to mapOf("logic" to "AND", "cooldown" to 300.0), "scheduled_tasks" to mapOf("cron_expression" to ""),
    )

    /** Checks and normalises a body for table [t]: known sensor/device ids, conditions as a JSON string. */
    private fun clean(t: String, body: Row): Row {
        val row = LinkedHashMap(body).apply { remove("id"); remove("created_at") }
        row["conditions"]?.let { if (it !is String) row["conditions"] = gson.toJson(it) }
        for ((field, ref) in listOf("sensor_id" to "sensors", "device_id" to "devices")) {
            if (t == ref || row[field] == null) continue
            val id = num(row[field])?.toInt() ?: fail(400, "$field 无效")
            if (byId(ref, id) == null) fail(400, "$field $id 不存在")
            row[field] = id.toDouble()
        }
        return row
    }

    private fun create(t: String, body: Row): Row {
        required[t].orEmpty().firstOrNull { body[it] == null || body[it] == "" }?.let { fail(400, "缺少字段 $it") }
        val row: Row = linkedMapOf("id" to nextId(t))
        row.putAll(defaults[t].orEmpty())
        if (t in listOf("alert_rules", "automation_rules", "scheduled_tasks")) row["is_active"] = true
        row.putAll(clean(t, body))
        row["created_at"] = now()
        table(t).add(row)
        return row
    }

    private fun update(t: String, id: Int, body: Row): Row =
        (byId(t, id) ?: fail(404, "记录 $id 不存在")).apply { putAll(clean(t, body)) }

    private fun delete(t: String, id: Int): Reply {
        val row = byId(t, id) ?: fail(404, "记录 $id 不存在")
        table(t).remove(row)
        return json(mapOf("message" to "已删除", "id" to id))
    }

    private fun ruleView(r: Row): Row = LinkedHashMap(r).apply {
        num(r["sensor_id"])?.let { byId("sensors", it.toInt()) }?.let { this["sensor_name"] = it["name"]; this["sensor_type"] = it["type"] }
        num(r["device_id"])?.let { byId("devices", it.toInt()) }?.let { this["device_name"] = it["name"] }
    }

    // ---------------------------------------------------------------- auth and devices

    private fun login(c: Call): Reply {
        val user = table("users").firstOrNull { it["username"] == c.body["username"] && it["password"] == c.body["password"] }
            ?: fail(401, "用户名或密码错误")
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = num(user["id"])!!.toInt()
        return json(mapOf("token" to token, "user" to user.filterKeys { it in setOf("id", "username", "email", "role") }))
    }

    private fun changePassword(c: Call): Reply {
        val user = c.user!!
        if (c.body["old_password"] != user["password"]) fail(400, "原密码错误")
        val pw = c.body["new_password"] as? String
        if (pw.isNullOrEmpty()) fail(400, "新密码不能为空")
        user["password"] = pw
        return json(mapOf("message" to "密码已修改"))
    }

    private fun control(c: Call): Reply {
        val device = byId("devices", c.id) ?: fail(404, "设备不存在")
        device["is_on"] = when (c.body["action"]) { "on" -> true; "off" -> false; else -> fail(400, "action 须为 on 或 off") }
        val word = if (device["is_on"] == true) "打开" else "关闭"
        return json(mapOf("success" to true, "device_id" to c.id, "is_on" to device["is_on"], "message" to "${device["name"]} 已$word"))
    }

    private fun switchAll(on: Boolean): Reply {
        table("devices").forEach { it["is_on"] = on }
        return json(mapOf("success" to true, "count" to table("devices").size, "is_on" to on))
    }

    private fun feed(c: Call): Reply {
        val device = byId("devices", c.id) ?: fail(404, "设备不存在")
        fedDevices.add(c.id)
        return json(mapOf("success" to true, "device_id" to c.id, "message" to "${device["name"]} 已投喂",
            "feed_count" to fedDevices.count { it == c.id }))
    }

    // ---------------------------------------------------------------- sensors and alerts

    private fun latest(sensorId: Int): Row? =
        table("sensor_data").filter { num(it["sensor_id"])?.toInt() == sensorId }.maxWithOrNull(newestFirst.reversed())

    private val newestFirst = compareByDescending<Row> { it["timestamp"] as? String ?: it["created_at"] as? String }
        .thenByDescending { num(it["id"]) }

    private fun sensorView(s: Row): Row = LinkedHashMap(s).apply {
        val last = latest(num(s["id"])!!.toInt())
        this["latest_value"] = last?.get("value"); this["latest_timestamp"] = last?.get("timestamp")
    }

    /** Readings filtered by sensor_type, start_time and end_time (dates; the end date is inclusive), newest first. */
    private fun selectData(c: Call): List<Row> {
        val sensors = table("sensors").associateBy { num(it["id"])?.toInt() }
        val type = c.q("sensor_type"); val start = c.q("start_time"); val end = c.q("end_time")
        return table("sensor_data").mapNotNull { d ->
            val s = sensors[num(d["sensor_id"])?.toInt()] ?: return@mapNotNull null
            val ts = d["timestamp"] as String
            if (type != null && s["type"] != type) return@mapNotNull null
            if (start != null && ts < start || end != null && ts.take(end.length) > end) return@mapNotNull null
            linkedMapOf("id" to d["id"], "sensor_id" to d["sensor_id"], "sensor_name" to s["name"], "sensor_type" to s["type"],
                "unit" to s["unit"], "value" to d["value"], "timestamp" to ts)
        }.sortedWith(newestFirst)
    }

    private fun exportCsv(c: Call): Reply {
        val cols = listOf("id", "sensor_id", "sensor_name", "sensor_type", "unit", "value", "timestamp")
        val csv = StringBuilder(cols.joinToString(",")).append('\n')
        selectData(c).forEach { r -> csv.append(cols.joinToString(",") { col -> csvCell(r[col]) }).append('\n') }
        return Reply(200, csv.toString().toByteArray(), "text/csv; charset=utf-8")
    }

    private fun csvCell(v: Any?): String {
        val s = when (v) { null -> ""; is Double -> if (v % 1.0 == 0.0) v.toLong().toString() else v.toString(); else -> v.toString() }
        return if (s.any { it == ',' || it == '"' || it == '\n' }) "\"${s.replace("\"", "\"\"")}\"" else s
    }

    private fun addReading(c: Call): Reply {
        val sensor = num(c.body["sensor_id"])?.let { byId("sensors", it.toInt()) } ?: fail(400, "传感器不存在")
        val value = num(c.body["value"]) ?: fail(400, "缺少数值 value")
        val sid = num(sensor["id"])!!
        val reading: Row = linkedMapOf("id" to nextId("sensor_data"), "sensor_id" to sid, "value" to value, "timestamp" to now())
        table("sensor_data").add(reading)
        val fired = table("alert_rules").filter { r ->
            truthy(r["is_active"]) && num(r["sensor_id"]) == sid && (r["expression"] as? String).isNullOrBlank() &&
                (r["change_operator"] as? String).isNullOrBlank() && compare(value, r["operator"] as? String, num(r["threshold"]))
        }.map { r ->
            r["last_triggered"] = reading["timestamp"]
            linkedMapOf<String, Any?>("id" to nextId("alerts"), "rule_id" to r["id"], "sensor_id" to sid, "value" to value,
                "message" to "${r["name"]}: ${sensor["name"]} ${fmt(value)}${sensor["unit"] ?: ""} ${r["operator"]} ${fmt(num(r["threshold"])!!)}",
                "severity" to (r["severity"] ?: "warning"), "is_read" to false, "sensor_name" to sensor["name"],
                "sensor_type" to sensor["type"], "created_at" to reading["timestamp"]).also { table("alerts").add(it) }
        }
        return json(reading + mapOf("alerts_triggered" to fired.size))
    }

    private fun compare(v: Double, op: String?, t: Double?): Boolean = t != null && when (op) {
        ">" -> v > t; "<" -> v < t; ">=" -> v >= t; "<=" -> v <= t; "==" -> v == t; "!=" -> v != t; else -> false
    }

    private fun fmt(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

    private fun pageOf(c: Call, defaultSize: Int): Pair<Int, Int> =
        (c.q("page")?.toIntOrNull() ?: 1).coerceAtLeast(1) to (c.q("per_page")?.toIntOrNull() ?: defaultSize).coerceAtLeast(1)

    private fun readAll(c: Call): Reply {
        val unread = table("alerts").filter { !truthy(it["is_read"]) }
        unread.forEach { it["is_read"] = true }
        return json(mapOf("updated" to unread.size))
    }

    private fun alerts(c: Call): Reply {
        val (page, per) = pageOf(c, 20)
        val all = table("alerts").filter { a -> c.q("is_read")?.let { truthy(a["is_read"]) == (it == "true") } ?: true }
            .sortedWith(compareByDescending<Row> { it["created_at"] as? String }.thenByDescending { num(it["id"]) })
        return json(mapOf("alerts" to all.drop((page - 1) * per).take(per), "total" to all.size, "page" to page,
            "per_page" to per, "total_pages" to ceil(all.size / per.toDouble()).toInt()))
    }

    // ---------------------------------------------------------------- settings

    private val secrets = setOf("password", "api_key")

    private fun publicSettings(name: String): Map<String, Any?> =
        (settings[name] ?: fail(404, "not found")).filterKeys { it !in secrets }

    private fun saveSettings(c: Call): Reply {
        val name = c.params.getValue("name")
        (settings[name] ?: fail(404, "not found")).apply { putAll(c.body); this["updated_at"] = now() }
        return json(publicSettings(name) + mapOf("message" to "保存成功"))
    }

    // ---------------------------------------------------------------- camera

    private fun flash(c: Call): Reply {
        val action = c.body["action"]?.toString() ?: fail(400, "缺少 action")
        flashActions.add(action)
        return json(mapOf("success" to true, "action" to action, "count" to flashActions.size))
    }

    private fun recordStart(c: Call): Reply {
        if (recordingSince != null) fail(400, "已在录像中")
        recordingSince = LocalDateTime.now()
        return json(mapOf("success" to true, "message" to "录像已开始", "started_at" to now()))
    }

    private fun recordStop(c: Call): Reply {
        val since = recordingSince ?: fail(400, "当前没有在录像")
        recordingSince = null
        val seconds = java.time.Duration.between(since, LocalDateTime.now()).seconds.coerceAtLeast(1)
        return json(addRecording("recording", seconds) + mapOf("success" to true))
    }

    /** A recording of [seconds] length at an assumed 50 KB/s. */
    private fun addRecording(type: String, seconds: Long): Row {
        val stamp = LocalDateTime.now()
        val name = (if (type == "hourly_video") "hourly_" else "rec_") + stamp.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + ".mp4"
        return linkedMapOf<String, Any?>("id" to nextId("recordings"), "filename" to name, "type" to type,
            "webdav_path" to "/aqualink/recordings/$name", "file_size" to (seconds * 50 * 1024).toDouble(),
            "timestamp" to stamp.format(TIME)).also { table("recordings").add(it) }
    }

    private fun retentionDays(): Int = num(settings["system"]?.get("recording_retention_days"))?.toInt() ?: 90

    private fun recordings(c: Call): Reply {
        val (page, per) = pageOf(c, 20)
        val all = table("recordings").filter { r -> c.q("type")?.let { r["type"] == it } ?: true }.sortedWith(newestFirst)
        return json(mapOf("recordings" to all.drop((page - 1) * per).take(per), "total" to all.size, "page" to page,
            "per_page" to per, "total_pages" to ceil(all.size / per.toDouble()).toInt()))
    }

    private fun recordingStats(): Map<String, Any?> {
        val bytes = table("recordings").sumOf { num(it["file_size"]) ?: 0.0 }
        return mapOf("total_recordings" to table("recordings").size, "total_size_mb" to Math.round(bytes / 1048576 * 100) / 100.0,
            "retention_days" to retentionDays(), "recording" to (recordingSince != null))
    }

    private fun cleanup(c: Call): Reply {
        val cutoff = LocalDateTime.now().minusDays(retentionDays().toLong()).format(TIME)
        val old = table("recordings").filter { (it["timestamp"] as? String ?: "") < cutoff }
        table("recordings").removeAll(old)
        return json(mapOf("deleted" to old.size, "retention_days" to retentionDays()))
    }

    /** A 64x48 PNG: water whose brightness follows the light devices, one square per device that is on. */
    private fun snapshot(): ByteArray {
        val w = 64; val h = 48
        val devices = table("devices")
        val lit = devices.any { it["type"] == "light" && it["is_on"] == true } || flashActions.lastOrNull() in setOf("FLASH_ON", "FLASH_SNAPSHOT")
        val bg = if (lit) intArrayOf(40, 150, 220) else intArrayOf(10, 50, 90)
        val onCount = devices.count { it["is_on"] == true }
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            raw.write(0)
            for (x in 0 until w) {
                val inSquare = y in 20..27 && x >= 4 && (x - 4) % 12 < 8 && (x - 4) / 12 < onCount
                val px = if (inSquare) intArrayOf(250, 200, 40) else bg
                px.forEach { raw.write(it) }
            }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size); val tb = type.toByteArray() + body
            data.write(tb); data.writeInt(CRC32().apply { update(tb) }.value.toInt())
        }
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ---------------------------------------------------------------- AI chat

    private val typeWords = mapOf("temperature" to listOf("温度", "水温"), "ph" to listOf("ph", "酸碱"),
        "tds" to listOf("tds"), "water_level" to listOf("水位"))

    private fun chat(c: Call): Reply {
        val msg = (c.body["message"] as? String)?.trim().orEmpty()
        if (msg.isEmpty()) fail(400, "消息不能为空")
        val low = msg.lowercase()
        val sensors = table("sensors").map(::sensorView)
        val devices = table("devices")
        val device = devices.filter { low.contains((it["name"] as String).lowercase()) }.maxByOrNull { (it["name"] as String).length }
        val sensor = sensors.firstOrNull { low.contains((it["name"] as String).lowercase()) }
            ?: sensors.firstOrNull { s -> low.contains(s["type"] as String) || typeWords[s["type"]].orEmpty().any { low.contains(it) } }
        val wantsRule = listOf("规则", "自动").any { msg.contains(it) }
        val action = when {
            listOf("喂", "投喂", "投饲").any { msg.contains(it) } -> "feed"
            msg.contains("关") -> "off"
            listOf("开", "打开", "开启").any { msg.contains(it) } -> "on"
            else -> null
        }
        val events = mutableListOf<Map<String, Any?>>()
        events += mapOf("reasoning_content" to "用户说「$msg」。当前有 ${sensors.size} 个传感器、${devices.size} 个设备" +
            (device?.let { "，提到了设备「${it["name"]}」" } ?: "") + (sensor?.let { "，涉及传感器「${it["name"]}」" } ?: "") + "。")
        val lines = mutableListOf<String>()
        if (wantsRule && sensor != null && device != null) {
            val op = when {
                Regex("大于等于|不低于|>=").containsMatchIn(msg) -> ">="
                Regex("小于等于|不高于|<=").containsMatchIn(msg) -> "<="
                Regex("小于|低于|<").containsMatchIn(msg) -> "<"
                else -> ">"
            }
            val threshold = Regex("-?\\d+(\\.\\d+)?").find(msg)?.value?.toDouble() ?: num(sensor["latest_value"]) ?: 0.0
            val ruleAction = if (action == "off" || action == "feed") action else "on"
            val name = "${sensor["name"]}$op${fmt(threshold)}时${actionWord(ruleAction)}${device["name"]}"
            val unit = sensor["unit"] ?: ""
            lines += "可以创建这样一条自动化规则：当${sensor["name"]} $op ${fmt(threshold)}$unit 时，${actionWord(ruleAction)}${device["name"]}。"
            lines += "${sensor["name"]}当前为 ${sensor["latest_value"]?.let { fmt(num(it)!!) + unit } ?: "无数据"}。请确认后导入。"
            events += lines.map { mapOf("content" to it + "\n") }
            events += mapOf("automation_rule_suggestion" to mapOf("name" to name, "sensor_type" to sensor["type"], "operator" to op,
                "threshold" to threshold, "device_name" to device["name"], "action" to ruleAction, "cooldown" to 300))
        } else if (device != null && action != null) {
            lines += "${device["name"]}现在${if (device["is_on"] == true) "开着" else "关着"}。"
            lines += "需要你确认：${actionWord(action)}「${device["name"]}」。"
            events += lines.map { mapOf("content" to it + "\n") }
            events += mapOf("device_control_request" to mapOf("device_name" to device["name"], "action" to action,
                "device_id" to num(device["id"])!!.toInt(), "device_type" to device["type"]))
        } else {
            val shown = if (sensor != null) listOf(sensor) else sensors
            lines += "当前传感器读数："
            shown.forEach { s ->
                lines += "· ${s["name"]}：${s["latest_value"]?.let { fmt(num(it)!!) + (s["unit"] ?: "") } ?: "无数据"}" +
                    (s["latest_timestamp"]?.let { "（$it）" } ?: "")
            }
            lines += "设备：" + devices.joinToString("、") { "${it["name"]}${if (it["is_on"] == true) "开" else "关"}" } + "。"
            lines += "未读告警 ${table("alerts").count { !truthy(it["is_read"]) }} 条。"
            events += lines.map { mapOf("content" to it + "\n") }
        }
        events += mapOf("done" to true)
        val text = events.joinToString("") { "data: ${gson.toJson(it)}\n\n" }
        return Reply(200, text.toByteArray(), "text/event-stream; charset=utf-8", stream = true)
    }

    private fun actionWord(action: String) = when (action) { "on" -> "打开"; "off" -> "关闭"; else -> "投喂" }
}

/** Runs the stand-in alone: port from -Daqualink.backend.port (default 8080), until killed. */
fun main() {
    val backend = Backend()
    backend.start(System.getProperty("aqualink.backend.port", "8080").toInt())
    println("AquaLink backend stand-in at ${backend.url}")
    backend.table("users").forEach { println("  account: ${it["username"]} / ${it["password"]} (role ${it["role"]})") }
}
