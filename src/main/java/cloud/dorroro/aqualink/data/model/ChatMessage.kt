/*
 * Models one chat entry with optional reasoning text and an optional device action or rule
 * proposal attached to it; each proposal has a nullable flag that starts as null.
 */
package cloud.dorroro.aqualink.data.model

import cloud.dorroro.aqualink.data.repository.AquaRepository

data class ChatMessage(
    val role: String,
    val content: String,
    val reasoningContent: String = "",
    val isWelcome: Boolean = false,
    val pendingDeviceControl: PendingDeviceControl? = null,
    val pendingRuleSuggestion: PendingRuleSuggestion? = null,
    val actionResult: String? = null,
) {
    /**
     * confirmed is the only var here, so it can be set on the existing instance without copying
     * the message.
     */
    data class PendingDeviceControl(
        val deviceName: String,
        val action: String,
        val deviceId: Int,
        var confirmed: Boolean? = null,
    )

    /**
     * Conditions reuse the repository's streamed RuleCondition type; when fields are omitted,
     * logic defaults to AND and cooldown to 300.
     */
    data class PendingRuleSuggestion(
        val name: String,
        val sensorType: String = "",
        val operator: String = "",
        val threshold: Double = 0.0,
        val deviceName: String,
        val action: String,
        val conditions: List<AquaRepository.AiStreamChunk.RuleCondition> = emptyList(),
        val logic: String = "AND",
        val expression: String = "",
        val cooldown: Int = 300,
        val changeOperator: String = "",
        val changeThreshold: Double = 0.0,
        var imported: Boolean? = null,
    )
}
