/*
 * Sends a chat message to the backend and turns the streamed reply into typed chunks for the
 * collecting flow. The reply is read line by line, and each "data: " line is parsed as JSON. One
 * payload can yield reasoning text, content text, a device control result, a device control
 * request and an automation rule suggestion, emitted in that order. A done marker or an error
 * payload stops reading. A request or read failure ends with one Error chunk. As a FlowCollector
 * extension, it must be called from inside a flow builder.
 */
package cloud.dorroro.aqualink.data.repository

import com.google.gson.JsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.flow.FlowCollector

/**
 * Streams AI chat responses
 * @param message User question
 */
internal suspend fun FlowCollector<AquaRepository.AiStreamChunk>.emitChatWithAiStream(
    message: String,
    repository: AquaRepository
) {
    // Closed in finally, so the response stream is released however reading ends.
    var reader: BufferedReader? = null
    try {
        // The question is sent as a map with the single key "message".
        val response = repository.api.chatWithAi(mapOf("message" to message))
        if (!response.isSuccessful) {
            // A non-success status emits one Error chunk carrying the status code and returns
            // before the body is read; finally still runs, with reader still null.
            emit(AquaRepository.AiStreamChunk.Error("请求失败: ${response.code()}"))
            return
        }

        val responseBody = response.body()
        val stream = responseBody?.byteStream()
        // No charset is given, so InputStreamReader decodes with the platform default.
        reader = BufferedReader(InputStreamReader(stream))
        var line: String?
        while (
            reader.readLine().also { line = it } != null
        ) {
            // line is a var assigned in a lambda, so it cannot be smart-cast; this copies it into
            // a non-null local.
            val streamLine = line ?: continue
            // Lines without this prefix, such as blank separators between events, are ignored.
            if (streamLine.startsWith("data: ")) {
                // The 6 skips the length of "data: ", so "data: {\"content\":\"hi\"}" leaves
                // {"content":"hi"}.
                val data = streamLine.substring(6)
                // The server marks the end of the stream; stop reading
                if (data.contains("\"done\":true")) {
                    break
                }
                // An error ends the stream; a malformed error payload is ignored
                if (data.contains("\"error\"")) {
                    try {
                        val errorJson = repository.gson.fromJson(data, JsonObject::class.java)
                        emit(AquaRepository.AiStreamChunk.Error(errorJson.get("error").asString))
                    } catch (_: Exception) {
                    }
                    break
                }

                // A line that fails to parse is skipped
                try {
                    // A payload can hold several keys at once, so every check below runs on the
                    // same object. If one key throws, the keys after it are skipped, but chunks
                    // already emitted for this line stay.
                    val json = repository.gson.fromJson(data, JsonObject::class.java)

                    // Empty reasoning or content strings produce no chunk.
                    if (json.has("reasoning_content")) {
                        val reasoning = json.get("reasoning_content").asString
                        if (reasoning.isNotEmpty()) {
                            emit(AquaRepository.AiStreamChunk.Reasoning(reasoning))
                        }
                    }

                    if (json.has("content")) {
                        val content = json.get("content").asString
                        if (content.isNotEmpty()) {
                            emit(AquaRepository.AiStreamChunk.Content(content))
                        }
                    }

                    if (json.has("device_control_result")) {
                        val deviceControl = json.getAsJsonObject("device_control_result")
                        // Missing fields default to false for success and to empty strings for
                        // name and action, so a result chunk is always emitted when the key is
                        // present.
                        val success = deviceControl.get("success")?.asBoolean ?: false
                        emit(
                            AquaRepository.AiStreamChunk.DeviceControl(
                                deviceName = deviceControl.get("device_name")?.asString ?: "",
                                action = deviceControl.get("action")?.asString ?: "",
                                success = success
                            )
                        )
                    }

                    if (json.has("device_control_request")) {
                        val deviceReq = json.getAsJsonObject("device_control_request")
                        val deviceName = deviceReq.get("device_name")?.asString ?: ""
                        val action = deviceReq.get("action")?.asString ?: ""
                        val deviceId = deviceReq.get("device_id")?.asInt ?: 0
                        val deviceType = deviceReq.get("device_type")?.asString ?: ""
                        // device_id defaults to 0 when absent, so a request without a positive id
                        // is dropped.
                        if (deviceId > 0) {
                            emit(
                                AquaRepository.AiStreamChunk.DeviceControlRequest(
                                    deviceName = deviceName,
                                    action = action,
                                    deviceId = deviceId,
                                    deviceType = deviceType
                                )
                            )
                        }
                    }

                    if (json.has("automation_rule_suggestion")) {
                        val rule = json.getAsJsonObject("automation_rule_suggestion")
                        val name = rule.get("name")?.asString ?: ""
                        val deviceName = rule.get("device_name")?.asString ?: ""
                        val action = rule.get("action")?.asString ?: ""
                        val expression = rule.get("expression")?.asString ?: ""
                        // Absent fields fall back to a cooldown of 300, logic "AND" and threshold
                        // 0.0.
                        val cooldown = rule.get("cooldown")?.asInt ?: 300
                        val logic = rule.get("logic")?.asString ?: "AND"
                        val sensorType = rule.get("sensor_type")?.asString ?: ""
                        val operator = rule.get("operator")?.asString ?: ""
                        val threshold = rule.get("threshold")?.asDouble ?: 0.0
                        val conditions = mutableListOf<AquaRepository.AiStreamChunk.RuleCondition>()
                        if (rule.has("conditions")) {
                            val condArray = rule.getAsJsonArray("conditions")
                            for (element in condArray) {
                                // A non-object element throws here, and the outer catch then drops
                                // the whole suggestion for this line.
                                val condObj = element.asJsonObject
                                conditions.add(
                                    AquaRepository.AiStreamChunk.RuleCondition(
                                        sensorType = condObj.get("sensor_type")?.asString ?: "",
                                        operator = condObj.get("operator")?.asString ?: "",
                                        threshold = condObj.get("threshold")?.asDouble ?: 0.0
                                    )
                                )
                            }
                        }
                        // A suggestion needs a name plus at least one way to trigger. For example,
                        // name "Low O2" with only expression "do < 5" is emitted, while a named
                        // rule with no sensor type, conditions or expression is dropped.
                        if (name.isNotEmpty()) {
                            if (sensorType.isNotEmpty() || conditions.isNotEmpty() || expression.isNotEmpty()) {
                                emit(
                                    AquaRepository.AiStreamChunk.AutomationRuleSuggestion(
                                        name = name,
                                        sensorType = sensorType,
                                        operator = operator,
                                        threshold = threshold,
                                        deviceName = deviceName,
                                        action = action,
                                        conditions = conditions,
                                        logic = logic,
                                        expression = expression,
                                        cooldown = cooldown,
                                        changeOperator = rule.get("change_operator")?.asString ?: "",
                                        changeThreshold = rule.get("change_threshold")?.asDouble ?: 0.0
                                    )
                                )
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    } catch (e: Exception) {
        // Only failures outside the per-line parse catch reach here, such as the request call or
        // readLine throwing. They emit the exception message, or fallback text when the message is
        // null.
        emit(AquaRepository.AiStreamChunk.Error(e.message ?: "网络错误"))
    } finally {
        // Closing the reader also closes the response byte stream beneath it.
        reader?.close()
    }
}
