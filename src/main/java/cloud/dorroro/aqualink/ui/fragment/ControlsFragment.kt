/*
 * Drives the controls page. It loads devices, sensors, automation rules, scheduled tasks and alert
 * rules in separate coroutines and feeds them to four RecyclerView adapters, whose row callbacks
 * come back here to toggle, edit or delete. The fetched devices and sensors are kept in fields,
 * because the dialogs and the name lookups index into them. The rule and task dialogs build a
 * payload map from their fields and send it through AquaRepository; a refused field shows a toast
 * and keeps the dialog open. Every write is followed by a reload, so the lists show what the
 * backend holds rather than what was sent.
 */
package cloud.dorroro.aqualink.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.api.RetrofitClient
import cloud.dorroro.aqualink.data.model.AlertRule
import cloud.dorroro.aqualink.data.model.AutomationRule
import cloud.dorroro.aqualink.data.model.AutomationRule.RuleMode
import cloud.dorroro.aqualink.data.model.Device
import cloud.dorroro.aqualink.data.model.Sensor
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.databinding.DialogAddRuleBinding
import cloud.dorroro.aqualink.databinding.DialogAddTaskBinding
import cloud.dorroro.aqualink.databinding.FragmentControlsBinding
import cloud.dorroro.aqualink.ui.adapter.AlertRuleAdapter
import cloud.dorroro.aqualink.ui.adapter.DeviceAdapter
import cloud.dorroro.aqualink.ui.adapter.RuleAdapter
import cloud.dorroro.aqualink.ui.adapter.TaskAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch

/**
 * 控制页面：设备开关、自动化规则、定时任务、告警规则
 */
class ControlsFragment : Fragment() {

    companion object {
        private const val TAG = "ControlsFragment"
        /**
         * The trigger mode values. interval and cron double as the trigger_type sent to the
         * backend, while preset exists only in this dialog.
         */
        private const val TRIGGER_PRESET = "preset"
        private const val TRIGGER_INTERVAL = "interval"
        private const val TRIGGER_CRON = "cron"
    }

    private var _binding: FragmentControlsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; async callbacks check _binding first.
     */
    private val binding get() = _binding!!

    internal val repository = AquaRepository()
    /**
     * The adapters live as long as the fragment, not its view, so they survive onDestroyView and
     * are attached again to the new RecyclerViews in onViewCreated.
     */
    private val deviceAdapter = DeviceAdapter { device -> toggleDevice(device) }
    private val ruleAdapter = RuleAdapter(
        onToggle = { rule -> toggleRule(rule) },
        onEdit = { rule -> showRuleDialog(rule) },
        onDelete = { rule -> confirmDelete { performDeleteRule(rule) } }
    )
    /**
     * Tasks have no edit path here; a task row only offers deletion, after confirmation.
     */
    private val taskAdapter = TaskAdapter { task -> confirmDelete { performDeleteTask(task) } }
    private val alertRuleAdapter = AlertRuleAdapter(
        onToggle = { rule -> toggleAlertRule(rule) },
        onDelete = { rule -> confirmDelete { performDeleteAlertRule(rule) } }
    )

    /**
     * Each list is replaced whole on a successful load. The dialogs read spinner positions against
     * whatever list is current when Save is tapped.
     */
    private var devices: List<Device> = emptyList()
    private var sensors: List<Sensor> = emptyList()

    // Spinner positions index these lists; the label lists follow the same order.
    private val actions = listOf("on", "off")
    private val operators = listOf(">", "<", ">=", "<=", "==", "!=")
    private val operatorLabels = listOf(
        R.string.operator_gt, R.string.operator_lt, R.string.operator_gte,
        R.string.operator_lte, R.string.operator_eq, R.string.operator_ne
    )
    private val changeOperators = listOf(">", "<", ">=", "<=", "abs>", "abs<", "abs>=", "abs<=")
    private val changeOperatorLabels = listOf(
        R.string.change_gt, R.string.change_lt, R.string.change_gte, R.string.change_lte,
        R.string.change_abs_gt, R.string.change_abs_lt, R.string.change_abs_gte, R.string.change_abs_lte
    )
    /**
     * Index 1, warning, is the fallback that fillRule and rulePayload use when a severity is not
     * found.
     */
    private val severities = listOf("info", "warning", "critical")
    private val severityLabels = listOf(R.string.severity_info, R.string.severity_warning, R.string.severity_critical)
    // In RuleMode order: single, multi, expression, change of a sensor, change of an expression.
    private val modeLabels = listOf(
        R.string.mode_single, R.string.mode_multi, R.string.mode_expression,
        R.string.mode_change_sensor, R.string.mode_change_expression
    )
    /**
     * Interval values are in seconds, e.g. 1800 is 30 minutes. Cron presets use the five-field
     * form that scheduleOf checks, so 0 9 * * 1 means 09:00 on Mondays.
     */
    private val presets = listOf(
        R.string.preset_every_30min to interval(1800),
        R.string.preset_every_1h to interval(3600),
        R.string.preset_every_2h to interval(7200),
        R.string.preset_every_4h to interval(14400),
        R.string.preset_every_6h to interval(21600),
        R.string.preset_every_12h to interval(43200),
        R.string.preset_daily_morning to cron("0 8 * * *"),
        R.string.preset_daily_noon to cron("0 12 * * *"),
        R.string.preset_daily_evening to cron("0 18 * * *"),
        R.string.preset_daily_night to cron("0 22 * * *"),
        R.string.preset_weekly_mon to cron("0 9 * * 1"),
        R.string.preset_weekly_wed to cron("0 9 * * 3"),
        R.string.preset_weekly_fri to cron("0 9 * * 5"),
        R.string.preset_weekly_sun to cron("0 9 * * 0")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentControlsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvDevices.layoutManager = LinearLayoutManager(requireContext())
        binding.rvDevices.adapter = deviceAdapter
        binding.rvRules.layoutManager = LinearLayoutManager(requireContext())
        binding.rvRules.adapter = ruleAdapter
        binding.rvTasks.layoutManager = LinearLayoutManager(requireContext())
        binding.rvTasks.adapter = taskAdapter
        binding.rvAlertRules.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAlertRules.adapter = alertRuleAdapter

        // runDeviceCommand reloads the device list after the command, whether or not it succeeded.
        binding.btnAllOn.setOnClickListener { runDeviceCommand { repository.turnAllOn() } }
        binding.btnAllOff.setOnClickListener { runDeviceCommand { repository.turnAllOff() } }
        binding.btnFeeder.setOnClickListener { feed() }
        binding.btnAddRule.setOnClickListener { showRuleDialog() }
        binding.btnAddTask.setOnClickListener { showAddTaskDialog() }
        binding.btnAddAlertRule.setOnClickListener { showRuleDialog(alert = true) }

        // 演示用户：隐藏会改变状态的按钮（列表行由各 Adapter 自己处理）
        if (RetrofitClient.isDemoUser()) {
            listOf(
                binding.btnAllOn, binding.btnAllOff, binding.btnFeeder,
                binding.btnAddRule, binding.btnAddTask, binding.btnAddAlertRule
            ).forEach { it.visibility = View.GONE }
        }

        binding.swipeRefresh.setColorSchemeResources(R.color.colorPrimary)
        // Pull to refresh reruns all five loads. Only loadDevices stops the indicator, so it stops
        // when the devices answer, whatever the other four are doing.
        binding.swipeRefresh.setOnRefreshListener { loadAll() }
        loadAll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the destroyed view can be released. lifecycleScope follows the fragment,
        // not the view, so the coroutines check _binding before touching views.
        _binding = null
    }

    private fun loadAll() {
        // These are five independent coroutines that finish in any order. That is why loadDevices
        // and loadSensors both recompute the names.
        loadDevices()
        loadSensors()
        loadRules()
        loadTasks()
        loadAlertRules()
    }

    private fun loadDevices() {
        lifecycleScope.launch {
            repository.getDevices()
                .onSuccess { data ->
                    devices = data
                    deviceAdapter.submitList(data)
                    updateNames()
                }
                .onFailure { e ->
                    Log.e(TAG, "加载设备失败", e)
                    // On failure the previous list stays shown and devices keeps its old value.
                    toast(getString(R.string.error_load_devices))
                }
            // Runs after either outcome; _binding?. skips it if the view was destroyed while the
            // request ran.
            _binding?.swipeRefresh?.isRefreshing = false
        }
    }

    private fun loadSensors() {
        lifecycleScope.launch {
            repository.getSensors()
                .onSuccess { data ->
                    sensors = data
                    // A failure is only logged. sensors keeps its previous value, which starts
                    // empty, and in that case the rule dialogs offer no sensors.
                    updateNames()
                }
                .onFailure { e -> Log.e(TAG, "加载传感器失败", e) }
        }
    }

    /** Rows show sensor and device names from these maps; either list may arrive first. */
    private fun updateNames() {
        // associate keeps the last entry for a repeated id; e.g. two devices with id 3 show the
        // later one's name.
        val sensorNames = sensors.associate { it.id to it.name }
        val deviceNames = devices.associate { it.id to it.name }
        ruleAdapter.setNames(sensorNames, deviceNames)
        taskAdapter.setDeviceNames(deviceNames)
        alertRuleAdapter.setSensorNames(sensorNames)
    }

    internal fun loadRules() {
        lifecycleScope.launch {
            repository.getAutomationRules()
                .onSuccess { ruleAdapter.submitList(it) }
                .onFailure { e -> Log.e(TAG, "加载规则失败", e) }
        }
    }

    internal fun loadTasks() {
        lifecycleScope.launch {
            repository.getScheduledTasks()
                .onSuccess { taskAdapter.submitList(it) }
                .onFailure { e -> Log.e(TAG, "加载任务失败", e) }
        }
    }

    internal fun loadAlertRules() {
        lifecycleScope.launch {
            repository.getAlertRules()
                .onSuccess { alertRuleAdapter.submitList(it) }
                .onFailure { e -> Log.e(TAG, "加载警报规则失败", e) }
        }
    }

    // ==================== 设备 ====================

    private fun toggleDevice(device: Device) {
        // A null isOn is treated as off, so the action sent is "on".
        val action = if (device.isOn == true) "off" else "on"
        runDeviceCommand { repository.controlDevice(device.id, action) }
    }

    /** Runs a device command, then reloads the devices so the switches show the real state. */
    private fun runDeviceCommand(command: suspend () -> Result<Map<String, Any>>) {
        lifecycleScope.launch {
            // Only a failure gets a message, because the reload below shows the outcome of a
            // success.
            command().onFailure { e ->
                Log.e(TAG, "控制设备失败", e)
                toast(getString(R.string.error_control_device))
                // An equal reloaded list rebinds nothing, so the refused switch is rebound here.
                deviceAdapter.notifyDataSetChanged()
            }
            // Runs in the same coroutine after the command has returned, whatever its outcome.
            loadDevices()
        }
    }

    private fun feed() {
        // Finds the first device whose type contains "feeder" in any letter case, e.g.
        // Auto_Feeder. Before the first successful device load, devices is empty and nothing is
        // found.
        val feeder = devices.find { it.type?.contains("feeder", ignoreCase = true) == true }
        if (feeder == null) {
            toast(getString(R.string.error_feeder))
            return
        }
        lifecycleScope.launch {
            repository.feedDevice(feeder.id)
                .onSuccess { toast(getString(R.string.feeder_activated)) }
                .onFailure { e ->
                    Log.e(TAG, "投喂失败", e)
                    toast(getString(R.string.error_feeder))
                }
        }
    }

    // ==================== 规则 ====================

    private fun toggleRule(rule: AutomationRule) {
        // Only is_active is sent; the other fields of the rule are left out of the request.
        lifecycleScope.launch {
            // A null isActive is shown as active, so the switch turns it off.
            repository.updateAutomationRule(rule.id, mapOf("is_active" to !(rule.isActive ?: true)))
                .onFailure { e ->
                    Log.e(TAG, "切换规则失败", e)
                    toast(getString(R.string.error_update_rule))
                    // An equal reloaded list rebinds nothing, so the refused switch is rebound here.
                    ruleAdapter.notifyDataSetChanged()
                }
            // Reloads after success or failure, so the switch ends up matching the backend.
            loadRules()
        }
    }

    private fun toggleAlertRule(rule: AlertRule) {
        lifecycleScope.launch {
            // AlertRule.isActive is used without a null default, unlike AutomationRule's in
            // toggleRule.
            repository.updateAlertRule(rule.id, mapOf("is_active" to !rule.isActive))
                .onFailure { e ->
                    Log.e(TAG, "切换警报规则失败", e)
                    toast(getString(R.string.error_update_rule))
                    // Rebinds the flipped switch after a refusal, as in toggleRule.
                    alertRuleAdapter.notifyDataSetChanged()
                }
            loadAlertRules()
        }
    }

    private fun confirmDelete(delete: suspend () -> Unit) {
        // Shows no dialog once the fragment is detached, because requireContext would throw.
        if (!isAdded) return
        // The deletion runs in lifecycleScope, so it is cancelled if the fragment is destroyed
        // before it finishes.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.delete))
            .setMessage(getString(R.string.delete_confirm))
            .setPositiveButton(getString(R.string.delete)) { _, _ -> lifecycleScope.launch { delete() } }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * The add-rule dialog: an automation rule (new, or [rule] to edit), or with [alert] a new alert
     * rule, which has no device, action or auto-off.
     */
    private fun showRuleDialog(rule: AutomationRule? = null, alert: Boolean = false) {
        if (!isAdded) return
        // Each dialog gets a fresh binding, so nothing typed in an earlier dialog carries over.
        val d = DialogAddRuleBinding.inflate(layoutInflater)
        d.spinnerMode.fill(modeLabels.map { getString(it) })
        // Positions in this spinner map into sensors. With no sensors loaded it is empty, and
        // saving a mode that needs a sensor is refused.
        d.spinnerSensor.fill(sensors.map { it.name })
        d.spinnerOperator.fill(operatorLabels.map { getString(it) })
        d.spinnerLogic.fill(listOf(getString(R.string.logic_and), getString(R.string.logic_or)))
        d.spinnerChangeOperator.fill(changeOperatorLabels.map { getString(it) })
        d.spinnerDevice.fill(devices.map { it.name })
        d.spinnerAction.fill(listOf(getString(R.string.action_on), getString(R.string.action_off)))
        // Severity is a text dropdown rather than a Spinner, so rulePayload reads it back by
        // matching the shown label.
        d.spinnerSeverity.setAdapter(
            ArrayAdapter(requireContext(), R.layout.spinner_dropdown_item, severityLabels.map { getString(it) })
        )
        // The defaults, warning and 300, are the same fallbacks that rulePayload uses for
        // unreadable input.
        d.spinnerSeverity.setText(getString(R.string.severity_warning), false)
        d.etRuleCooldown.setText("300")
        d.btnAddCondition.setOnClickListener { addConditionRow(d) }
        // Changing the mode only toggles which panels are visible. Values left in hidden panels
        // stay in place, and rulePayload ignores them.
        d.spinnerMode.onItemSelectedListener = ControlsItemSelectedListener { showRuleMode(d, it) }
        if (alert) {
            // An alert rule only hides these three fields; rulePayload also skips them when alert
            // is true.
            listOf(d.spinnerDevice, d.spinnerAction, d.etAutoOff.field()).forEach { it.visibility = View.GONE }
        }
        // selectedItemPosition already reflects setSelection, so the call below shows the edited
        // rule's panels without waiting for the listener.
        if (rule != null) fillRule(d, rule)
        showRuleMode(d, d.spinnerMode.selectedItemPosition)

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(rule?.name ?: getString(R.string.add_rule))
            .setView(d.root)
            .setPositiveButton(getString(R.string.save), null)
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
        // Set after show, so a refused rule keeps the dialog and what was typed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val payload = rulePayload(d, alert) ?: return@setOnClickListener
            dialog.dismiss()
            // The dialog is dismissed before the request, so after a failed save only the failure
            // toast remains and the typed input is gone.
            saveRule(rule, payload, alert)
        }
    }

    private fun showRuleMode(d: DialogAddRuleBinding, position: Int) {
        // An unknown position falls back to SINGLE; e.g. position 3 is CHANGE_SENSOR.
        val mode = RuleMode.values().getOrElse(position) { RuleMode.SINGLE }
        // A change of one sensor picks its sensor from the single-mode panel.
        d.singleModeLayout.isVisible = mode == RuleMode.SINGLE || mode == RuleMode.CHANGE_SENSOR
        // The single-mode operator and threshold hide in CHANGE_SENSOR, which uses only the sensor
        // picker from that panel.
        d.spinnerOperator.isVisible = mode == RuleMode.SINGLE
        d.etThreshold.field().isVisible = mode == RuleMode.SINGLE
        d.multiModeLayout.isVisible = mode == RuleMode.MULTI
        d.expressionModeLayout.isVisible = mode == RuleMode.EXPRESSION || mode == RuleMode.CHANGE_EXPRESSION
        d.changeModeLayout.isVisible = mode == RuleMode.CHANGE_SENSOR || mode == RuleMode.CHANGE_EXPRESSION
    }

    private fun fillRule(d: DialogAddRuleBinding, rule: AutomationRule) {
        d.etRuleName.setText(rule.name)
        d.spinnerMode.setSelection(rule.mode.ordinal)
        // When the rule's sensor is not in the loaded list, select keeps position 0, so saving
        // then sends the first sensor.
        d.spinnerSensor.select(sensors.indexOfFirst { it.id == rule.sensorId })
        d.spinnerOperator.select(operators.indexOf(rule.operator))
        rule.threshold?.let { d.etThreshold.setText(it.toString()) }
        rule.getConditionsList().forEach { addConditionRow(d, it) }
        // Anything other than OR, including null, selects AND.
        d.spinnerLogic.setSelection(if (rule.logic == "OR") 1 else 0)
        d.etExpression.setText(rule.expression.orEmpty())
        d.spinnerChangeOperator.select(changeOperators.indexOf(rule.changeOperator))
        rule.changeThreshold?.let { d.etChangeThreshold.setText(it.toString()) }
        d.spinnerDevice.select(devices.indexOfFirst { it.id == rule.deviceId })
        // Anything other than "on", including null, shows off.
        d.spinnerAction.setSelection(if (rule.action == "on") 0 else 1)
        // A null cooldown shows 300, the default for a new rule.
        d.etRuleCooldown.setText((rule.cooldown ?: 300).toString())
        // An unknown or null severity falls back to index 1, warning; e.g. critical picks index 2
        // and shows its label.
        d.spinnerSeverity.setText(getString(severityLabels[severities.indexOf(rule.severity).takeIf { it >= 0 } ?: 1]), false)
        // A zero or negative auto-off leaves the field empty, which rulePayload sends as 0.
        rule.autoOffSeconds?.takeIf { it > 0 }?.let { d.etAutoOff.setText(it.toString()) }
    }

    /** One condition row of the multi mode: sensor, operator and threshold, found by their ids. */
    private fun addConditionRow(d: DialogAddRuleBinding, condition: AutomationRule.Condition? = null) {
        val context = requireContext()
        // The views are built in code with fixed ids, so rulePayload can find them with
        // findViewById. The ids repeat across rows, which works because each lookup starts from
        // its own row.
        val sensor = Spinner(context).apply { id = R.id.conditionSensor; fill(sensors.map { it.name }) }
        // This spinner shows the raw operator symbols, unlike the single-mode spinner, which shows
        // translated labels.
        val operator = Spinner(context).apply { id = R.id.conditionOperator; fill(operators) }
        val threshold = EditText(context).apply {
            id = R.id.conditionThreshold
            hint = getString(R.string.hint_threshold)
            // Signed decimals are allowed, so a threshold like -2.5 can be typed.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        }
        if (condition != null) {
            sensor.select(sensors.indexOfFirst { it.id == condition.sensor_id })
            operator.select(operators.indexOf(condition.operator))
            threshold.setText(condition.threshold.toString())
        }
        val row = LinearLayout(context)
        listOf(sensor, operator, threshold).forEach {
            // Width 0 with weight 1 splits the row into three equal columns.
            row.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        d.conditionsContainer.addView(row)
    }

    /**
     * The fields of the rule in the dialog's mode, or null after a message when something its mode
     * needs is missing. The expression, change operator and conditions of the other modes are sent
     * blank, so an edit that changes the mode leaves no trace of the old one.
     */
    private fun rulePayload(d: DialogAddRuleBinding, alert: Boolean): Map<String, Any>? {
        val name = d.etRuleName.text.toString().trim()
        // refuse shows the message and returns null, which ends rulePayload.
        if (name.isEmpty()) return refuse(R.string.hint_rule_name)
        // cooldown and severity are sent in every mode, and for alert rules too.
        val payload = mutableMapOf<String, Any>(
            "name" to name,
            "expression" to "",
            "change_operator" to "",
            "conditions" to "",
            "cooldown" to (d.etRuleCooldown.text.toString().trim().toIntOrNull() ?: 300),
            "severity" to severities[severityLabels.map { getString(it) }.indexOf(d.spinnerSeverity.text.toString()).takeIf { it >= 0 } ?: 1]
        )
        // E.g. position 1 is MULTI.
        val mode = RuleMode.values()[d.spinnerMode.selectedItemPosition]
        if (mode == RuleMode.SINGLE || mode == RuleMode.CHANGE_SENSOR) {
            // getOrNull covers an empty sensor spinner, whose selected position is then -1.
            val sensor = sensors.getOrNull(d.spinnerSensor.selectedItemPosition) ?: return refuse(R.string.select_sensor)
            payload["sensor_id"] = sensor.id
        }
        if (mode == RuleMode.EXPRESSION || mode == RuleMode.CHANGE_EXPRESSION) {
            val expression = d.etExpression.text.toString().trim()
            if (expression.isEmpty()) return refuse(R.string.hint_expression)
            payload["expression"] = expression
        }
        if (mode == RuleMode.CHANGE_SENSOR || mode == RuleMode.CHANGE_EXPRESSION) {
            val changeThreshold = d.etChangeThreshold.text.toString().trim().toDoubleOrNull()
                ?: return refuse(R.string.hint_change_threshold)
            // The spinner position indexes changeOperators directly.
            payload["change_operator"] = changeOperators[d.spinnerChangeOperator.selectedItemPosition]
            payload["change_threshold"] = changeThreshold
        }
        if (mode == RuleMode.SINGLE) {
            payload["operator"] = operators[d.spinnerOperator.selectedItemPosition]
            // A threshold that does not parse, e.g. 7,5, refuses the rule.
            payload["threshold"] = d.etThreshold.text.toString().trim().toDoubleOrNull() ?: return refuse(R.string.hint_threshold)
        }
        if (mode == RuleMode.MULTI) {
            // map is inline, so a `return refuse` inside the lambda returns null from rulePayload
            // itself; one bad row stops the whole save.
            val conditions = (0 until d.conditionsContainer.childCount).map { index ->
                val row = d.conditionsContainer.getChildAt(index)
                val sensor = sensors.getOrNull(row.findViewById<Spinner>(R.id.conditionSensor).selectedItemPosition)
                    ?: return refuse(R.string.select_sensor)
                val threshold = row.findViewById<EditText>(R.id.conditionThreshold).text.toString().trim().toDoubleOrNull()
                    ?: return refuse(R.string.hint_threshold)
                mapOf(
                    "sensor_id" to sensor.id,
                    "operator" to operators[row.findViewById<Spinner>(R.id.conditionOperator).selectedItemPosition],
                    "threshold" to threshold
                )
            }
            // Fewer than two conditions would read back as a single-sensor rule.
            if (conditions.size < 2) return refuse(R.string.add_condition)
            // The list of condition maps replaces the empty-string placeholder set above.
            payload["conditions"] = conditions
            // Position 1 is OR, in the order showRuleDialog filled the spinner.
            payload["logic"] = if (d.spinnerLogic.selectedItemPosition == 1) "OR" else "AND"
        }
        if (!alert) {
            // Only automation rules need a device; an alert rule is saved without one.
            val device = devices.getOrNull(d.spinnerDevice.selectedItemPosition) ?: return refuse(R.string.select_device)
            payload["device_id"] = device.id
            payload["action"] = actions[d.spinnerAction.selectedItemPosition]
            // An empty or non-numeric auto-off sends 0.
            payload["auto_off_seconds"] = d.etAutoOff.text.toString().trim().toIntOrNull() ?: 0
        }
        return payload
    }

    private fun saveRule(rule: AutomationRule?, payload: Map<String, Any>, alert: Boolean) {
        lifecycleScope.launch {
            // alert is checked first, so alert rules are only ever created here, never updated.
            val result = when {
                alert -> repository.createAlertRule(payload)
                rule != null -> repository.updateAutomationRule(rule.id, payload)
                else -> repository.createAutomationRule(payload)
            }
            result
                .onSuccess {
                    // The message follows rule, so a new alert rule shows rule_created.
                    toast(getString(if (rule != null) R.string.rule_updated else R.string.rule_created))
                    // Reloads only the list that the saved rule belongs to.
                    if (alert) loadAlertRules() else loadRules()
                }
                .onFailure { e ->
                    Log.e(TAG, "保存规则失败", e)
                    toast("${getString(if (rule != null) R.string.error_update_rule else R.string.error_create_rule)}: ${e.message}")
                }
        }
    }

    // ==================== 定时任务 ====================

    private fun showAddTaskDialog() {
        if (!isAdded) return
        val d = DialogAddTaskBinding.inflate(layoutInflater)
        d.spinnerDevice.fill(devices.map { it.name })
        d.spinnerAction.fill(listOf(getString(R.string.action_on), getString(R.string.action_off)))
        d.spinnerPreset.fill(presets.map { getString(it.first) })
        d.spinnerIntervalUnit.fill(listOf(getString(R.string.interval_unit_minutes), getString(R.string.interval_unit_hours)))

        // A local variable captured by the listeners and watchers below, so each reads the mode
        // that is current when it fires.
        var triggerMode = TRIGGER_PRESET
        // Only the first checked chip counts, and with no chip checked the mode falls back to
        // preset.
        d.chipGroupTrigger.setOnCheckedStateChangeListener { _, checkedIds ->
            triggerMode = when (checkedIds.firstOrNull()) {
                R.id.chipInterval -> TRIGGER_INTERVAL
                R.id.chipCron -> TRIGGER_CRON
                else -> TRIGGER_PRESET
            }
            // Exactly one of the three input panels is visible for each mode.
            d.spinnerPreset.isVisible = triggerMode == TRIGGER_PRESET
            d.layoutInterval.isVisible = triggerMode == TRIGGER_INTERVAL
            d.layoutCron.isVisible = triggerMode == TRIGGER_CRON
            updatePreview(d, triggerMode)
        }
        // One watcher per field. Each reads triggerMode through the lambda, not through a copy
        // taken now.
        d.etIntervalValue.addTextChangedListener(AddTaskPreviewWatcher(d, { triggerMode }, this))
        d.etCron.addTextChangedListener(AddTaskPreviewWatcher(d, { triggerMode }, this))
        d.spinnerPreset.onItemSelectedListener = ControlsItemSelectedListener { updatePreview(d, triggerMode) }
        d.spinnerIntervalUnit.onItemSelectedListener = ControlsItemSelectedListener { updatePreview(d, triggerMode) }
        // Called once before showing the dialog, so the preview is filled before any listener
        // fires.
        updatePreview(d, triggerMode)

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.add_task))
            .setView(d.root)
            .setPositiveButton(getString(R.string.save), null)
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            // A null payload has already been explained by a toast, and the dialog stays open with
            // its input.
            val payload = taskPayload(d, triggerMode) ?: return@setOnClickListener
            dialog.dismiss()
            createTask(payload)
        }
    }

    /** Shows what the current choice schedules, or why it cannot be saved. */
    internal fun updatePreview(dialogBinding: DialogAddTaskBinding, triggerMode: String) {
        // taskPayload uses the same scheduleOf, so the refusal text shown here matches the toast
        // shown on Save.
        val schedule = scheduleOf(dialogBinding, triggerMode)
        dialogBinding.tvPreview.text =
            if (schedule.fields != null) getString(R.string.task_schedule_preview, schedule.text) else schedule.text
    }

    /** The trigger fields as the backend takes them, with their description; fields null when refused. */
    private class Schedule(val fields: Map<String, Any>?, val text: String)

    private fun scheduleOf(d: DialogAddTaskBinding, triggerMode: String): Schedule = when (triggerMode) {
        TRIGGER_INTERVAL -> {
            // Zero, negative or non-numeric input is refused.
            val value = d.etIntervalValue.text.toString().trim().toIntOrNull()?.takeIf { it > 0 }
            // Position 1 is hours, in the order showAddTaskDialog filled the spinner.
            val hours = d.spinnerIntervalUnit.selectedItemPosition == 1
            // E.g. 90 minutes gives interval_seconds 5400, and 2 hours gives 7200.
            if (value == null) Schedule(null, getString(R.string.error_invalid_interval))
            else Schedule(
                interval(value * if (hours) 3600 else 60),
                "每隔 $value${getString(if (hours) R.string.interval_unit_hours else R.string.interval_unit_minutes)}"
            )
        }
        TRIGGER_CRON -> {
            val expression = d.etCron.text.toString().trim()
            // Five fields: minute, hour, day of month, month, weekday.
            val fields = expression.split(Regex("\\s+"))
            if (fields.size == 5 && fields.all { it.matches(Regex("[0-9*/,\\-]+")) }) Schedule(cron(expression), "Cron: $expression")
            else Schedule(null, getString(R.string.error_invalid_cron))
        }
        else -> presets.getOrNull(d.spinnerPreset.selectedItemPosition)
            ?.let { Schedule(it.second, getString(it.first)) }
            ?: Schedule(null, getString(R.string.error_select_preset))
    }

    private fun taskPayload(d: DialogAddTaskBinding, triggerMode: String): Map<String, Any>? {
        val name = d.etTaskName.text.toString().trim()
        if (name.isEmpty()) return refuse(R.string.hint_task_name)
        // getOrNull covers an empty device spinner, whose position is then -1.
        val device = devices.getOrNull(d.spinnerDevice.selectedItemPosition) ?: return refuse(R.string.select_device)
        val schedule = scheduleOf(d, triggerMode)
        // The refusal text from scheduleOf becomes the toast.
        val fields = schedule.fields ?: return refuse(schedule.text)
        // The trigger fields are merged last, e.g. name, device_id, action, trigger_type interval
        // and interval_seconds 3600.
        return mapOf("name" to name, "device_id" to device.id, "action" to actions[d.spinnerAction.selectedItemPosition]) + fields
    }

    private fun createTask(task: Map<String, Any>) {
        lifecycleScope.launch {
            repository.createScheduledTask(task)
                .onSuccess {
                    toast(getString(R.string.task_created))
                    // Only a success reloads the tasks; a failure leaves the list as it was.
                    loadTasks()
                }
                .onFailure { e ->
                    Log.e(TAG, "创建任务失败", e)
                    toast("${getString(R.string.error_create_task)}: ${e.message}")
                }
        }
    }

    /**
     * Presets and typed input both build their fields through these two helpers, so they send the
     * same shapes.
     */
    private fun interval(seconds: Int): Map<String, Any> = mapOf("trigger_type" to TRIGGER_INTERVAL, "interval_seconds" to seconds)

    private fun cron(expression: String): Map<String, Any> = mapOf("trigger_type" to TRIGGER_CRON, "cron_expression" to expression)

    // ==================== 工具 ====================

    private fun Spinner.fill(labels: List<String>) {
        // spinner_item styles the closed spinner, and spinner_dropdown_item styles the open list.
        adapter = ArrayAdapter(context, R.layout.spinner_item, labels).apply {
            setDropDownViewResource(R.layout.spinner_dropdown_item)
        }
    }

    /** Selects a found index; -1 (not found) keeps the first item. */
    private fun Spinner.select(index: Int) {
        if (index >= 0) setSelection(index)
    }

    /** The box around an input, so hiding it hides its hint too. */
    private fun View.field(): View = (parent?.parent as? TextInputLayout) ?: this

    /**
     * Resolves the string resource, then defers to the String overload. T lets one call serve as
     * the null return of any function.
     */
    private fun <T> refuse(message: Int): T? = refuse(getString(message))

    private fun <T> refuse(message: String): T? {
        toast(message)
        return null
    }

    private fun toast(message: String) {
        // isAdded guards requireContext, which throws once the fragment is detached.
        if (isAdded) {
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
