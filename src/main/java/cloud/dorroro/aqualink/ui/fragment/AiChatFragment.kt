/*
 * Runs a chat with an AI assistant inside a bottom sheet, streaming each reply into a list of chat
 * messages and turning special stream chunks into device commands or automation rules that the
 * user must approve. The mutable messages list is the one state every path shares. sendMessage
 * appends a user entry and an empty assistant placeholder, streamAiResponse fills that placeholder
 * chunk by chunk, and the confirm dialogs and adapter callbacks later rewrite entries by index.
 * After every change the list is copied with toList and handed to ChatAdapter, so the adapter
 * never holds the list that is being mutated. Device requests go to the repository's feed or
 * control call, while rule suggestions are matched against fetched devices and sensors, packed
 * into a key-value map and sent with one createAutomationRule call.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.ChatMessage
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.FragmentAiChatBinding
import cloud.dorroro.aqualink.ui.adapter.ChatAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.noties.markwon.Markwon
import kotlinx.coroutines.launch

class AiChatFragment : BottomSheetDialogFragment() {

    private var _binding: FragmentAiChatBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why code that can run
     * late checks isAdded before touching the view.
     */
    private val binding get() = _binding!!

    /**
     * One repository per fragment instance; every network call in this class goes through it.
     */
    private val repository = AquaRepository()
    private lateinit var chatAdapter: ChatAdapter
    /**
     * Entries are only appended or replaced in place and never removed, so an index captured when
     * a dialog opens still names the same message when its buttons are pressed.
     */
    private val messages = mutableListOf<ChatMessage>()
    /**
     * Stays true for the whole life of one stream; with sendMessage refusing to start another, the
     * last entry stays the placeholder the current stream writes into.
     */
    private var isStreaming = false

    companion object {
        private const val TAG = "AiChatFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment system adds the returned root to the
        // container itself.
        _binding = FragmentAiChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One Markwon instance is built per view and shared with the adapter for every message.
        val markwon = Markwon.create(requireContext())
        // The card's buttons answer a pending request as the dialog does: confirm and import open
        // the dialog again, cancel and ignore write the same outcome as its negative button.
        chatAdapter = ChatAdapter(markwon, { index, confirm ->
            val msg = messages.getOrNull(index)
            // Only a message that still carries a stored request reacts; an out-of-range index
            // yields null through getOrNull and is ignored.
            val pending = msg?.pendingDeviceControl
            if (msg != null && pending != null) {
                if (confirm) {
                    // The request is rebuilt from the stored pending fields; the confirm dialog
                    // reads only the device name, action and device id, so the last argument plays
                    // no part there.
                    showDeviceControlConfirmDialog(index, AquaRepository.AiStreamChunk.DeviceControlRequest(pending.deviceName, pending.action, pending.deviceId, ""))
                } else {
                    // Sets confirmed to false and records the ignored text, the same values the
                    // dialog's cancel button writes.
                    messages[index] = msg.copy(pendingDeviceControl = pending.copy(confirmed = false), actionResult = "已忽略")
                    chatAdapter.submitList(messages.toList())
                }
            }
        }, { index, confirm ->
            val p = messages.getOrNull(index)?.pendingRuleSuggestion
            // On confirm, all twelve stored fields are copied back into a suggestion chunk, so the
            // same dialog and import code serve both the stream and this callback.
            if (p != null) {
                if (confirm) {
                    showRuleImportConfirmDialog(index, AquaRepository.AiStreamChunk.AutomationRuleSuggestion(
                        p.name, p.sensorType, p.operator, p.threshold, p.deviceName, p.action,
                        p.conditions, p.logic, p.expression, p.cooldown, p.changeOperator, p.changeThreshold))
                } else {
                    // Uses the same text as the dialog's ignore button, so both paths leave the
                    // message in one state.
                    updateRuleImportStatus(index, false, "已忽略该规则建议")
                }
            }
        })
        binding.rvChat.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                // stackFromEnd pins the content to the bottom, so a short conversation sits just
                // above the input the way a chat does.
                stackFromEnd = true
            }
            adapter = chatAdapter
        }

        // The welcome entry must come after chatAdapter is assigned, because addWelcomeMessage
        // submits the list straight away.
        addWelcomeMessage()
        setupButtons()
    }

    private fun addWelcomeMessage() {
        val welcome = getString(R.string.ai_welcome_message)
        // Flagged with isWelcome and always the first entry, at index 0.
        messages.add(ChatMessage("assistant", welcome, isWelcome = true))
        chatAdapter.submitList(messages.toList())
    }

    private fun setupButtons() {
        binding.btnClose.setOnClickListener { dismiss() }
        binding.btnSend.setOnClickListener { sendMessage() }
        // Any editor action sends, whatever its action id; returning true marks the event as
        // handled.
        binding.etMessage.setOnEditorActionListener { _, _, _ ->
            sendMessage()
            true
        }
    }

    private fun sendMessage() {
        // The send button is disabled during a stream, but the editor action still reaches here,
        // so this check is what blocks a second stream from starting.
        if (isStreaming) return
        val text = binding.etMessage.text.toString().trim()
        // Input made only of whitespace trims to empty and is dropped without touching the list.
        if (text.isEmpty()) return

        binding.etMessage.text?.clear()

        messages.add(ChatMessage("user", text))
        chatAdapter.submitList(messages.toList())
        scrollToBottom()

        // The empty assistant entry that the stream appends reasoning, content and status text
        // into; the error handlers fill it only while it is still empty.
        val aiMsg = ChatMessage("assistant", "")
        messages.add(aiMsg)
        chatAdapter.submitList(messages.toList())
        scrollToBottom()

        // Only the latest user text is passed to the repository from here.
        streamAiResponse(text)
    }

    private fun streamAiResponse(userText: String) {
        // The flag and the disabled button are restored in the finally block, whether the stream
        // ends normally, throws, or the fragment is detached.
        isStreaming = true
        binding.progressBar.visibility = View.VISIBLE
        binding.btnSend.isEnabled = false

        // lifecycleScope belongs to the fragment, so this coroutine is cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch {
            try {
                repository.chatWithAiStream(userText).collect { chunk ->
                    if (!isAdded) return@collect
                    // Read again for each chunk; since nothing appends while streaming, it points
                    // at the placeholder added in sendMessage.
                    val lastIdx = messages.lastIndex
                    when (chunk) {
                        is AquaRepository.AiStreamChunk.Reasoning -> {
                            // Reasoning text builds up in its own field, kept apart from the
                            // answer content.
                            messages[lastIdx] = messages[lastIdx].copy(
                                reasoningContent = messages[lastIdx].reasoningContent + chunk.text
                            )
                            chatAdapter.submitList(messages.toList())
                            scrollToBottom()
                        }
                        is AquaRepository.AiStreamChunk.Content -> {
                            messages[lastIdx] = messages[lastIdx].copy(
                                content = messages[lastIdx].content + chunk.text
                            )
                            chatAdapter.submitList(messages.toList())
                            scrollToBottom()
                        }
                        is AquaRepository.AiStreamChunk.DeviceControl -> {
                            // Example: deviceName pump, action on and success true give the line
                            // "设备控制: pump on 成功", framed by newlines so it stands apart from the
                            // surrounding answer text.
                            val status = "\n设备控制: ${chunk.deviceName} ${chunk.action} ${if (chunk.success) "成功" else "失败"}\n"
                            messages[lastIdx] = messages[lastIdx].copy(
                                content = messages[lastIdx].content + status
                            )
                            chatAdapter.submitList(messages.toList())
                        }
                        is AquaRepository.AiStreamChunk.DeviceControlRequest -> {
                            // Store pending device control on the message
                            val pending = ChatMessage.PendingDeviceControl(
                                deviceName = chunk.deviceName,
                                action = chunk.action,
                                deviceId = chunk.deviceId
                            )
                            // A second request in the same reply replaces the earlier pending
                            // request on this message.
                            messages[lastIdx] = messages[lastIdx].copy(pendingDeviceControl = pending)
                            chatAdapter.submitList(messages.toList())
                            scrollToBottom()
                            // Show confirmation dialog
                            if (isAdded) {
                                // One dialog opens per request chunk, and lastIdx is the index its
                                // buttons will update later.
                                showDeviceControlConfirmDialog(lastIdx, chunk)
                            }
                        }
                        is AquaRepository.AiStreamChunk.AutomationRuleSuggestion -> {
                            // Store pending rule suggestion on the message
                            val pending = ChatMessage.PendingRuleSuggestion(
                                name = chunk.name,
                                sensorType = chunk.sensorType,
                                operator = chunk.operator,
                                threshold = chunk.threshold,
                                deviceName = chunk.deviceName,
                                action = chunk.action,
                                conditions = chunk.conditions,
                                logic = chunk.logic,
                                expression = chunk.expression,
                                cooldown = chunk.cooldown,
                                changeOperator = chunk.changeOperator,
                                changeThreshold = chunk.changeThreshold
                            )
                            // As with device requests, a later suggestion in the same reply
                            // overwrites this one.
                            messages[lastIdx] = messages[lastIdx].copy(pendingRuleSuggestion = pending)
                            chatAdapter.submitList(messages.toList())
                            scrollToBottom()
                            // Show confirmation dialog
                            if (isAdded) {
                                showRuleImportConfirmDialog(lastIdx, chunk)
                            }
                        }
                        is AquaRepository.AiStreamChunk.Error -> {
                            // Keeps any partial answer already streamed; the error text only fills
                            // a placeholder that is still empty.
                            if (messages[lastIdx].content.isEmpty()) {
                                messages[lastIdx] = messages[lastIdx].copy(
                                    content = chunk.message
                                )
                            }
                            chatAdapter.submitList(messages.toList())
                            if (isAdded) {
                                // The toast shows a fixed string resource, not the chunk's own
                                // message.
                                Toast.makeText(requireContext(), getString(R.string.error_ai_chat), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A thrown exception ends the collection; the stream is not resumed.
                Log.e(TAG, "AI聊天流式响应失败", e)
                if (isAdded) {
                    val lastIdx = messages.lastIndex
                    // Same rule as the Error chunk: a reply that is already partly filled is kept
                    // as it is.
                    if (messages[lastIdx].content.isEmpty()) {
                        messages[lastIdx] = messages[lastIdx].copy(
                            content = getString(R.string.error_ai_response)
                        )
                    }
                    chatAdapter.submitList(messages.toList())
                    Toast.makeText(requireContext(), getString(R.string.error_ai_chat), Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Cleared even when the fragment is no longer added; only the view updates are
                // skipped, since the binding may already be gone.
                isStreaming = false
                if (isAdded) {
                    binding.progressBar.visibility = View.GONE
                    binding.btnSend.isEnabled = true
                }
            }
        }
    }

    /**
     * 显示设备控制确认弹窗
     * 用户确认后执行设备控制，忽略则跳过
     */
    private fun showDeviceControlConfirmDialog(msgIndex: Int, chunk: AquaRepository.AiStreamChunk.DeviceControlRequest) {
        if (!isAdded) return
        // Known actions map to a display word, and any other action string is shown unchanged.
        val actionText = when (chunk.action) {
            "on" -> "开启"
            "off" -> "关闭"
            "feed" -> "投饲"
            else -> chunk.action
        }
        // Feeding uses its own repository call; every other action, unknown ones included, goes to
        // controlDevice with the raw action string.
        val isFeed = chunk.action == "feed"

        // The dialog is non-cancelable, so back presses and outside taps cannot close it; the user
        // must pick a button, and that choice is what records the outcome.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.device_control_confirm_title))
            .setMessage(getString(R.string.device_control_confirm_msg, actionText, chunk.deviceName))
            .setPositiveButton(getString(R.string.confirm_execute)) { _, _ ->
                lifecycleScope.launch {
                    try {
                        val result = if (isFeed) {
                            repository.feedDevice(chunk.deviceId)
                        } else {
                            repository.controlDevice(chunk.deviceId, chunk.action)
                        }
                        if (result.isSuccess) {
                            // Update message state to success
                            val msg = messages.getOrNull(msgIndex)
                            val pending = msg?.pendingDeviceControl
                            if (msg != null && pending != null) {
                                messages[msgIndex] = msg.copy(
                                    pendingDeviceControl = pending.copy(confirmed = true),
                                    actionResult = "$actionText ${chunk.deviceName} 成功"
                                )
                                chatAdapter.submitList(messages.toList())
                            }
                            Toast.makeText(requireContext(), getString(R.string.device_control_executed, chunk.deviceName, actionText), Toast.LENGTH_SHORT).show()
                        } else {
                            // Update message state to failed
                            val msg = messages.getOrNull(msgIndex)
                            val pending = msg?.pendingDeviceControl
                            if (msg != null && pending != null) {
                                messages[msgIndex] = msg.copy(
                                    pendingDeviceControl = pending.copy(confirmed = false),
                                    actionResult = "操作失败"
                                )
                                chatAdapter.submitList(messages.toList())
                            }
                            // Shows the failure's own exception message when there is one, and the
                            // generic control-error string otherwise.
                            Toast.makeText(requireContext(),
                                result.exceptionOrNull()?.message ?: getString(R.string.error_control_device),
                                Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // A thrown exception writes nothing to the message, so the stored request
                        // keeps its earlier confirmed value and gets no result text.
                        Log.e(TAG, "设备控制失败", e)
                        Toast.makeText(requireContext(), getString(R.string.error_control_device), Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                // Mark as ignored
                val msg = messages.getOrNull(msgIndex)
                val pending = msg?.pendingDeviceControl
                if (msg != null && pending != null) {
                    messages[msgIndex] = msg.copy(
                        pendingDeviceControl = pending.copy(confirmed = false),
                        actionResult = "已忽略"
                    )
                    chatAdapter.submitList(messages.toList())
                }
            }
            .setCancelable(false)
            .show()
    }

    /**
     * 显示自动化规则导入确认弹窗
     * 用户确认后导入规则，忽略则跳过
     */
    private fun showRuleImportConfirmDialog(msgIndex: Int, chunk: AquaRepository.AiStreamChunk.AutomationRuleSuggestion) {
        if (!isAdded) return
        // Any action other than "on" is shown with the off word here, unlike the device dialog,
        // which shows unknown actions raw.
        val actionText = if (chunk.action == "on") "开启" else "关闭"

        // 构建规则详情描述
        val ruleDetail = buildString {
            append("AI建议导入以下自动化规则：\n\n")
            append("「${chunk.name}」\n")

            // The branch order decides the mode: change operator with expression first, then
            // change operator alone, then expression, then conditions, then a simple threshold.
            // The import code checks the same order, so the summary matches what gets sent. For
            // example, a suggestion that has changeOperator ">", a non-empty expression and some
            // conditions is described only as a change-expression rule, and its conditions are not
            // shown.
            when {
                // 变化量表达式规则
                chunk.changeOperator.isNotEmpty() && chunk.expression.isNotEmpty() -> {
                    append("表达式变化量: ${chunk.changeOperator} ${chunk.changeThreshold}\n")
                    append("表达式: ${chunk.expression}\n")
                }
                // 单传感器变化量规则
                chunk.changeOperator.isNotEmpty() -> {
                    append("传感器变化量: ${chunk.sensorType} ${chunk.changeOperator} ${chunk.changeThreshold}\n")
                }
                // Expression mode
                chunk.expression.isNotEmpty() -> {
                    append("表达式: ${chunk.expression}\n")
                }
                // Condition mode
                chunk.conditions.isNotEmpty() -> {
                    // Conditions are numbered from 1; the five comparison symbols get words, and
                    // any other operator is shown raw.
                    for ((idx, cond) in chunk.conditions.withIndex()) {
                        val opText = when (cond.operator) {
                            ">" -> "大于"
                            "<" -> "小于"
                            ">=" -> "大于等于"
                            "<=" -> "小于等于"
                            "==" -> "等于"
                            else -> cond.operator
                        }
                        append("条件${idx + 1}: ${cond.sensorType} $opText ${cond.threshold}\n")
                    }
                    // Only the exact value "AND" reads as all-must-match; anything else, including
                    // an empty string, reads as any-match, while the raw logic value is what gets
                    // sent on import.
                    val logicText = if (chunk.logic == "AND") "全部满足" else "任一满足"
                    append("逻辑: $logicText\n")
                }
                // Simple mode
                else -> {
                    val opText = when (chunk.operator) {
                        ">" -> "大于"
                        "<" -> "小于"
                        ">=" -> "大于等于"
                        "<=" -> "小于等于"
                        "==" -> "等于"
                        else -> chunk.operator
                    }
                    append("当 ${chunk.sensorType} $opText ${chunk.threshold} 时\n")
                }
            }

            append("→ ${chunk.deviceName} $actionText\n")
            // Example: a cooldown of 300 seconds is shown as 5分钟.
            append("冷却时间: ${formatCooldown(chunk.cooldown)}\n\n")
            append("是否导入？")
        }

        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.ai_rule_suggestion))
            .setMessage(ruleDetail)
            .setPositiveButton(getString(R.string.import_rule)) { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Devices are fetched first in every mode; a fetch failure or a missing
                        // name stops here, before any rule is sent.
                        val devicesResult = repository.getDevices()
                        if (devicesResult.isFailure) {
                            updateRuleImportStatus(msgIndex, false, "获取设备列表失败")
                            return@launch
                        }
                        // The match is on exact name and takes the first hit, so with two devices
                        // of the same name the first one in the list is used.
                        val device = devicesResult.getOrDefault(emptyList()).find { it.name == chunk.deviceName }
                        if (device == null) {
                            updateRuleImportStatus(msgIndex, false, "未找到设备: ${chunk.deviceName}")
                            return@launch
                        }

                        // 变化量表达式规则
                        if (chunk.changeOperator.isNotEmpty() && chunk.expression.isNotEmpty()) {
                            // The device name is resolved to its id, and the other fields go out
                            // under snake_case keys.
                            val ruleData = mapOf(
                                "name" to chunk.name,
                                "expression" to chunk.expression,
                                "change_operator" to chunk.changeOperator,
                                "change_threshold" to chunk.changeThreshold,
                                "device_id" to device.id,
                                "action" to chunk.action,
                                "cooldown" to chunk.cooldown
                            )
                            val result = repository.createAutomationRule(ruleData)
                            if (result.isSuccess) {
                                updateRuleImportStatus(msgIndex, true, "规则「${chunk.name}」已导入")
                                // updateRuleImportStatus runs even when the fragment is detached,
                                // since it only touches the in-memory list and the adapter; the
                                // toast needs a context, so it is guarded.
                                if (isAdded) {
                                    Toast.makeText(requireContext(), getString(R.string.rule_imported, chunk.name), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                updateRuleImportStatus(msgIndex, false, "导入失败")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), result.exceptionOrNull()?.message ?: getString(R.string.error_create_rule), Toast.LENGTH_SHORT).show()
                                }
                            }
                            return@launch
                        }

                        // 单传感器变化量规则
                        if (chunk.changeOperator.isNotEmpty()) {
                            // The change-only rule targets one sensor, which is resolved from the
                            // suggestion's sensor type.
                            val sensorsResult = repository.getSensors()
                            if (sensorsResult.isFailure) {
                                updateRuleImportStatus(msgIndex, false, "获取传感器列表失败")
                                return@launch
                            }
                            // Takes the first sensor whose type matches; the rule is tied to that
                            // sensor's id.
                            val sensor = sensorsResult.getOrDefault(emptyList()).find { it.type == chunk.sensorType }
                            if (sensor == null) {
                                updateRuleImportStatus(msgIndex, false, "未找到传感器: ${chunk.sensorType}")
                                return@launch
                            }
                            val ruleData = mapOf(
                                "name" to chunk.name,
                                "sensor_id" to sensor.id,
                                "change_operator" to chunk.changeOperator,
                                "change_threshold" to chunk.changeThreshold,
                                "device_id" to device.id,
                                "action" to chunk.action,
                                "cooldown" to chunk.cooldown
                            )
                            val result = repository.createAutomationRule(ruleData)
                            if (result.isSuccess) {
                                updateRuleImportStatus(msgIndex, true, "规则「${chunk.name}」已导入")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), getString(R.string.rule_imported, chunk.name), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                updateRuleImportStatus(msgIndex, false, "导入失败")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), result.exceptionOrNull()?.message ?: getString(R.string.error_create_rule), Toast.LENGTH_SHORT).show()
                                }
                            }
                            return@launch
                        }

                        // Expression mode
                        if (chunk.expression.isNotEmpty()) {
                            // Expression mode sends the expression text as is and needs no sensor
                            // lookup.
                            val ruleData = mapOf(
                                "name" to chunk.name,
                                "expression" to chunk.expression,
                                "device_id" to device.id,
                                "action" to chunk.action,
                                "cooldown" to chunk.cooldown
                            )
                            val result = repository.createAutomationRule(ruleData)
                            if (result.isSuccess) {
                                updateRuleImportStatus(msgIndex, true, "规则「${chunk.name}」已导入")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), getString(R.string.rule_imported, chunk.name), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                updateRuleImportStatus(msgIndex, false, "导入失败")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), result.exceptionOrNull()?.message ?: getString(R.string.error_create_rule), Toast.LENGTH_SHORT).show()
                                }
                            }
                            return@launch
                        }

                        // Condition mode
                        if (chunk.conditions.isNotEmpty()) {
                            val sensorsResult = repository.getSensors()
                            if (sensorsResult.isFailure) {
                                updateRuleImportStatus(msgIndex, false, "获取传感器列表失败")
                                return@launch
                            }
                            val allSensors = sensorsResult.getOrDefault(emptyList())
                            // mapNotNull drops any condition whose sensor type matches no sensor,
                            // and each condition is resolved to the first sensor of that type.
                            val condList = chunk.conditions.mapNotNull { cond ->
                                val matchedSensor = allSensors.find { it.type == cond.sensorType }
                                if (matchedSensor != null) {
                                    mapOf("sensor_id" to matchedSensor.id, "operator" to cond.operator, "threshold" to cond.threshold)
                                } else null
                            }
                            // Example: with three conditions and only two matching sensors,
                            // condList has size 2, so the whole import is refused instead of
                            // creating a rule with fewer conditions.
                            if (condList.size != chunk.conditions.size) {
                                updateRuleImportStatus(msgIndex, false, "部分传感器未找到")
                                return@launch
                            }
                            val ruleData = mapOf(
                                "name" to chunk.name,
                                "conditions" to condList,
                                "logic" to chunk.logic,
                                "device_id" to device.id,
                                "action" to chunk.action,
                                "cooldown" to chunk.cooldown
                            )
                            val result = repository.createAutomationRule(ruleData)
                            if (result.isSuccess) {
                                updateRuleImportStatus(msgIndex, true, "规则「${chunk.name}」已导入")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), getString(R.string.rule_imported, chunk.name), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                updateRuleImportStatus(msgIndex, false, "导入失败")
                                if (isAdded) {
                                    Toast.makeText(requireContext(), result.exceptionOrNull()?.message ?: getString(R.string.error_create_rule), Toast.LENGTH_SHORT).show()
                                }
                            }
                            return@launch
                        }

                        // Simple mode
                        val sensorsResult = repository.getSensors()
                        if (sensorsResult.isFailure) {
                            updateRuleImportStatus(msgIndex, false, "获取传感器列表失败")
                            return@launch
                        }
                        val sensor = sensorsResult.getOrDefault(emptyList()).find { it.type == chunk.sensorType }
                        if (sensor == null) {
                            updateRuleImportStatus(msgIndex, false, "未找到传感器: ${chunk.sensorType}")
                            return@launch
                        }
                        val ruleData = mapOf(
                            "name" to chunk.name,
                            "sensor_id" to sensor.id,
                            "operator" to chunk.operator,
                            "threshold" to chunk.threshold,
                            "device_id" to device.id,
                            "action" to chunk.action,
                            "cooldown" to chunk.cooldown
                        )

                        val result = repository.createAutomationRule(ruleData)
                        if (result.isSuccess) {
                            updateRuleImportStatus(msgIndex, true, "规则「${chunk.name}」已导入")
                            if (isAdded) {
                                Toast.makeText(requireContext(), getString(R.string.rule_imported, chunk.name), Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            updateRuleImportStatus(msgIndex, false, "导入失败")
                            if (isAdded) {
                                Toast.makeText(requireContext(), result.exceptionOrNull()?.message ?: getString(R.string.error_create_rule), Toast.LENGTH_SHORT).show()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception marks the suggestion as failed; this path shows no toast.
                        Log.e(TAG, "规则导入失败", e)
                        updateRuleImportStatus(msgIndex, false, "导入失败")
                    }
                }
            }
            .setNegativeButton(getString(R.string.ignore)) { _, _ ->
                updateRuleImportStatus(msgIndex, false, "已忽略该规则建议")
            }
            .setCancelable(false)
            .show()
    }

    /**
     * 更新规则导入状态
     */
    private fun updateRuleImportStatus(msgIndex: Int, success: Boolean, result: String) {
        // imported mirrors success, so ignoring and failing both store false and differ only in
        // the actionResult text; an out-of-range index or a message without a suggestion is left
        // unchanged.
        val msg = messages.getOrNull(msgIndex)
        val pending = msg?.pendingRuleSuggestion
        if (msg != null && pending != null) {
            messages[msgIndex] = msg.copy(
                pendingRuleSuggestion = pending.copy(imported = success),
                actionResult = result
            )
            chatAdapter.submitList(messages.toList())
        }
    }

    /**
     * 格式化冷却时间显示
     */
    private fun formatCooldown(seconds: Int): String {
        return when {
            // Whole hours are checked first, then whole minutes, and seconds otherwise. Examples:
            // 7200 gives 2小时, 120 gives 2分钟, 90 gives 90秒 because it is not a whole minute, and 0
            // gives 0秒.
            seconds >= 3600 && seconds % 3600 == 0 -> "${seconds / 3600}小时"
            seconds >= 60 && seconds % 60 == 0 -> "${seconds / 60}分钟"
            else -> "${seconds}秒"
        }
    }

    private fun scrollToBottom() {
        if (!isAdded) return
        // post runs the scroll on a later turn of the UI thread's queue and reads the list size at
        // that time; the empty check keeps the target position from being -1.
        binding.rvChat.post {
            if (messages.isNotEmpty()) {
                binding.rvChat.smoothScrollToPosition(messages.size - 1)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding when the view goes away, so the fragment does not keep the old view;
        // code that runs later guards its view access with isAdded.
        _binding = null
    }
}
