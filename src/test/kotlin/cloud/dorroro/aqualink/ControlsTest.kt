/*
 * Drives the Controls tab through Robolectric: each test signs in, opens the tab and acts on its
 * device, rule, task and alert-rule lists and dialogs, then checks both the backend's tables and
 * the rows on screen. The shared `activity` field is set only by openControls, so every test calls
 * it before any other helper. Dialog steps go through the AlertDialog extensions (type, pick,
 * press), which act on the newest dialog that ShadowDialog reports. Failures are forced by setting
 * backend.failNext before one call, and checks after asynchronous work wait with idleUntil rather
 * than asserting at once.
 */
package cloud.dorroro.aqualink

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.data.model.AutomationRule
import cloud.dorroro.aqualink.data.model.AutomationRule.RuleMode
import cloud.dorroro.aqualink.data.repository.AquaRepository
import cloud.dorroro.aqualink.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ControlsTest : AppTest() {

    /**
     * Set by openControls; click, rows and every list helper read it, so they fail with an
     * uninitialised lateinit if a test skips openControls.
     */
    private lateinit var activity: MainActivity

    @Test
    fun switchesAllDevicesFeedsAndTogglesOne() {
        openControls()
        click(R.id.btnAllOn)
        // Both the stored is_on flags and the on-screen switches must agree, so a UI that only
        // flips switches locally would not satisfy this wait.
        idleUntil { table("devices").all { it["is_on"] == true } && switches().all { it } }
        click(R.id.btnAllOff)
        idleUntil { table("devices").all { it["is_on"] == false } && switches().none { it } }

        click(R.id.btnFeeder)
        // The feeder's id is looked up by its type in the table, so the check does not depend on
        // which seeded row is the feeder.
        val feeder = (table("devices").first { it["type"] == "feeder" }["id"] as Number).toInt()
        idleUntil { latestToast() == str(R.string.feeder_activated) }
        // Exactly one feed call, for that feeder id, must have reached the backend.
        assertEquals(listOf(feeder), backend.fedDevices)

        // The switch is found through the device's name, since the row's position in the list is
        // not tied to the id.
        val light = row("devices", 2)["name"] as String
        rowOf(R.id.rvDevices, R.id.tvDeviceName, light).findViewById<View>(R.id.switchDevice).performClick()
        idleUntil { row("devices", 2)["is_on"] == true }
        // All devices were switched off just above, so after this tap device 2 must be the only
        // one on.
        assertEquals(listOf(2), table("devices").filter { it["is_on"] == true }.map { (it["id"] as Number).toInt() })
        // A refused toggle must leave every switch matching the table, which the next line checks
        // row by row.
        refuseToggle(R.string.error_control_device) { rowOf(R.id.rvDevices, R.id.tvDeviceName, light).findViewById(R.id.switchDevice) }
        assertEquals(table("devices").map { it["is_on"] == true }, switches())
    }

    @Test
    fun automationRuleIsAddedEditedSwitchedAndDeleted() {
        openControls()
        open(R.id.btnAddRule).apply {
            type(R.id.etRuleName, "pH 保护")
            // From the assertion below: sensor spinner position 1 saves sensor_id 2, operator
            // position 1 saves "<", device position 2 saves device_id 3 and action position 1
            // saves "off".
            pick(R.id.spinnerSensor, 1)
            pick(R.id.spinnerOperator, 1)
            type(R.id.etThreshold, "6.5")
            pick(R.id.spinnerDevice, 2)
            pick(R.id.spinnerAction, 1)
        }.press()
        idleUntil { table("automation_rules").size == 1 && ruleRows().size == 1 }
        val saved = table("automation_rules").single()
        // Ids come back from the table as doubles, so they compare as 2.0 and 3.0.
        assertEquals(listOf("pH 保护", 2.0, "<", 6.5, 3.0, "off"),
            listOf("name", "sensor_id", "operator", "threshold", "device_id", "action").map { saved[it] })
        assertTrue(ruleRows().single().text(R.id.tvRuleCondition).endsWith("< 6.5"))

        // Editing must reopen the dialog filled with the saved values before one field is changed.
        ruleRows().single().findViewById<View>(R.id.btnEdit).performClick()
        latestDialog().apply {
            assertEquals("pH 保护", text(R.id.etRuleName))
            assertEquals(1, findViewById<Spinner>(R.id.spinnerSensor)!!.selectedItemPosition)
            assertEquals(1, findViewById<Spinner>(R.id.spinnerOperator)!!.selectedItemPosition)
            assertEquals("6.5", text(R.id.etThreshold))
            type(R.id.etThreshold, "6.8")
        }.press()
        idleUntil { latestToast() == str(R.string.rule_updated) }
        // The check relies on `saved` being the same row map that the update changes, since it was
        // read before the edit.
        assertEquals(6.8, saved["threshold"])
        assertEquals(1, table("automation_rules").size)

        idleUntil { ruleRows().single().text(R.id.tvRuleCondition).endsWith("6.8") }
        refuseToggle(R.string.error_update_rule) { ruleRows().single().findViewById(R.id.switchActive) }
        // The refused toggle must not have reached the stored flag, which stays true until the
        // real tap below.
        assertEquals(true, saved["is_active"])
        ruleRows().single().findViewById<View>(R.id.switchActive).performClick()
        idleUntil { saved["is_active"] == false && !ruleRows().single().findViewById<CompoundButton>(R.id.switchActive).isChecked }

        // The negative button must cancel: after settling, the rule is still stored.
        confirmDelete(ruleRows().single(), BUTTON_NEGATIVE)
        settle()
        assertEquals(1, table("automation_rules").size)
        confirmDelete(ruleRows().single(), BUTTON_POSITIVE)
        idleUntil { table("automation_rules").isEmpty() && ruleRows().isEmpty() }
    }

    @Test
    fun scheduledTaskIsAddedFromAPresetAndDeleted() {
        openControls()
        open(R.id.btnAddTask).apply {
            type(R.id.etTaskName, "开灯")
            pick(R.id.spinnerDevice, 1)
            // Preset position 6 is the daily morning preset; the preview names it and the saved
            // task gets cron "0 8 * * *", which the row shows as 08:00.
            pick(R.id.spinnerPreset, 6)
            assertEquals(str(R.string.task_schedule_preview, str(R.string.preset_daily_morning)), text(R.id.tvPreview))
        }.press()
        idleUntil { table("scheduled_tasks").size == 1 && taskRows().size == 1 }
        val task = table("scheduled_tasks").single()
        assertEquals(listOf("开灯", 2.0, "on", "cron", "0 8 * * *"),
            listOf("name", "device_id", "action", "trigger_type", "cron_expression").map { task[it] })
        assertTrue(taskRows().single().text(R.id.tvTaskCron).endsWith("08:00"))

        confirmDelete(taskRows().single(), BUTTON_POSITIVE)
        idleUntil { table("scheduled_tasks").isEmpty() && taskRows().isEmpty() }
    }

    @Test
    fun alertRuleIsAddedWithoutDeviceFieldsSwitchedAndDeleted() {
        openControls()
        open(R.id.btnAddAlertRule).apply {
            // An alert rule has no device action, so the device and action spinners and the
            // auto-off field must not be shown.
            listOf(R.id.spinnerDevice, R.id.spinnerAction, R.id.etAutoOff).forEach {
                assertFalse(findViewById<View>(it)!!.isShown)
            }
            // Nor the labels above the hidden spinners.
            listOf(R.string.select_device, R.string.select_action).forEach { assertFalse(str(it), shows(str(it))) }
            type(R.id.etRuleName, "TDS 过高")
            pick(R.id.spinnerSensor, 2)
            type(R.id.etThreshold, "300")
            // The severity field is an AutoCompleteTextView; passing false to setText sets the
            // text without filtering or opening the dropdown.
            findViewById<AutoCompleteTextView>(R.id.spinnerSeverity)!!.setText(str(R.string.severity_critical), false)
        }.press()
        // One alert rule already exists before the test, so a successful add leaves two rows.
        idleUntil { table("alert_rules").size == 2 && alertRows().size == 2 }
        val saved = table("alert_rules").last()
        // Operator ">" is stored although none was picked, and device_id is null because the
        // hidden device fields are not sent.
        assertEquals(listOf("TDS 过高", 3.0, ">", 300.0, "critical", null),
            listOf("name", "sensor_id", "operator", "threshold", "severity", "device_id").map { saved[it] })

        // A lambda rather than a value, so each call looks the row up again after the list is
        // rebound by the toggle or a refresh.
        val switch = { alertRows().first { it.text(R.id.tvRuleName) == "TDS 过高" }.findViewById<CompoundButton>(R.id.switchActive) }
        refuseToggle(R.string.error_update_rule, switch)
        switch().performClick()
        idleUntil { saved["is_active"] == false && !switch().isChecked }

        confirmDelete(alertRows().first { it.text(R.id.tvRuleName) == "TDS 过高" }, BUTTON_POSITIVE)
        idleUntil { table("alert_rules").size == 1 && alertRows().size == 1 }
        // The row map captured before deletion must no longer be among the remaining rules.
        assertFalse(table("alert_rules").contains(saved))
    }

    @Test
    fun taskDialogPreviewsAndRefusesBadIntervalsAndCrons() {
        openControls()
        val interval = open(R.id.btnAddTask)
        interval.type(R.id.etTaskName, "换水")
        interval.findViewById<View>(R.id.chipInterval)!!.performClick()
        // Both an empty value and zero are rejected: the preview shows the error, and pressing
        // save only shows a toast without saving.
        for (value in listOf("", "0")) {
            interval.type(R.id.etIntervalValue, value)
            assertEquals(str(R.string.error_invalid_interval), interval.text(R.id.tvPreview))
            interval.press()
            assertEquals(str(R.string.error_invalid_interval), latestToast())
        }
        // Unit position 1 is hours, so 2 hours is stored as 2 × 3600 = 7200 interval_seconds, as
        // checked below.
        interval.pick(R.id.spinnerIntervalUnit, 1)
        interval.type(R.id.etIntervalValue, "2")
        val preview = interval.text(R.id.tvPreview)
        // Formatting the preview string with an empty argument gives its fixed prefix, so the
        // check holds whatever the text between prefix and unit is.
        assertTrue(preview.startsWith(str(R.string.task_schedule_preview, "")) && preview.endsWith("2" + str(R.string.interval_unit_hours)))
        // Nothing may have been saved by the rejected presses above.
        assertTrue(table("scheduled_tasks").isEmpty())
        interval.press()
        idleUntil { latestToast() == str(R.string.task_created) }
        assertEquals(listOf("interval", 7200.0), listOf("trigger_type", "interval_seconds").map { table("scheduled_tasks")[0][it] })

        val cron = open(R.id.btnAddTask)
        cron.findViewById<View>(R.id.chipCron)!!.performClick()
        cron.type(R.id.etCron, "bad")
        assertEquals(str(R.string.error_invalid_cron), cron.text(R.id.tvPreview))
        cron.type(R.id.etTaskName, "工作日早灯")
        cron.press()
        assertEquals(str(R.string.error_invalid_cron), latestToast())
        // A valid cron makes the preview end with the expression itself, and the saved task's row
        // later shows its time as 07:30.
        cron.type(R.id.etCron, "30 7 * * 1-5")
        assertTrue(cron.text(R.id.tvPreview).endsWith("30 7 * * 1-5"))
        // With a valid cron but no name, saving is refused with the name hint; the settle and
        // count check confirm no second task was created.
        cron.type(R.id.etTaskName, "")
        cron.press()
        assertEquals(str(R.string.hint_task_name), latestToast())
        settle()
        assertEquals(1, table("scheduled_tasks").size)
        cron.type(R.id.etTaskName, "工作日早灯")
        cron.press()
        idleUntil { table("scheduled_tasks").size == 2 && taskRows().size == 2 }
        assertEquals(listOf("cron", "30 7 * * 1-5"), listOf("trigger_type", "cron_expression").map { table("scheduled_tasks")[1][it] })
        assertTrue(taskRows()[1].text(R.id.tvTaskCron).endsWith("07:30"))
    }

    @Test
    fun ruleDialogSendsTheFieldsOfEachMode() {
        openControls()
        // The first press with one condition row is refused with the add_condition toast, so a
        // multi rule needs a second row; logic position 1 then saves "OR".
        addRule("多条件", RuleMode.MULTI) {
            val add = findViewById<View>(R.id.btnAddCondition)!!
            add.performClick()
            condition(0, 0, 0, "28")
            press()
            assertEquals(str(R.string.add_condition), latestToast())
            add.performClick()
            condition(1, 1, 1, "6.5")
            pick(R.id.spinnerLogic, 1)
        }
        addRule("表达式", RuleMode.EXPRESSION) {
            // An empty expression is refused with the expression hint before the expression is
            // typed.
            press()
            assertEquals(str(R.string.hint_expression), latestToast())
            type(R.id.etExpression, "t1 - t2 > 3")
        }
        addRule("水温变化", RuleMode.CHANGE_SENSOR) {
            // Change-operator position 4 saves "abs>" and position 1 saves "<"; the sensor spinner
            // is left at position 0, which saves sensor_id 1.
            pick(R.id.spinnerChangeOperator, 4)
            type(R.id.etChangeThreshold, "0.5")
        }
        addRule("表达式变化", RuleMode.CHANGE_EXPRESSION) {
            type(R.id.etExpression, "t1 + t2")
            pick(R.id.spinnerChangeOperator, 1)
            type(R.id.etChangeThreshold, "2")
        }
        // associateBy keeps the order that rules() returns, so the mode list below matches only if
        // the rules come back in creation order.
        val rules = rules().associateBy { it.name }
        // The four rules were added in every declared mode but the first, in declaration order.
        assertEquals(RuleMode.values().drop(1), rules.values.map { it.mode })
        assertEquals(listOf(AutomationRule.Condition(1, ">", 28.0), AutomationRule.Condition(2, "<", 6.5)),
            rules.getValue("多条件").getConditionsList())
        assertEquals("OR", rules.getValue("多条件").logic)
        assertEquals("t1 - t2 > 3", rules.getValue("表达式").expression)
        rules.getValue("水温变化").run { assertEquals(listOf(1, "abs>", 0.5), listOf(sensorId, changeOperator, changeThreshold)) }
        rules.getValue("表达式变化").run { assertEquals(listOf("t1 + t2", "<", 2.0), listOf(expression, changeOperator, changeThreshold)) }
    }

    @Test
    fun ruleDialogRefusesIncompleteRulesAndReportsAFailedSave() {
        openControls()
        val dialog = open(R.id.btnAddRule)
        // Each missing field is refused in turn with its own hint toast, and the dialog stays open
        // for the next attempt.
        dialog.press()
        assertEquals(str(R.string.hint_rule_name), latestToast())
        dialog.type(R.id.etRuleName, "无阈值")
        dialog.press()
        assertEquals(str(R.string.hint_threshold), latestToast())
        assertTrue(dialog.isShowing)
        settle()
        assertTrue(table("automation_rules").isEmpty())

        dialog.type(R.id.etThreshold, "25")
        // With the fields complete, the one failing call must give the create-rule error prefix
        // and leave the table empty.
        backend.failNext = 1
        dialog.press()
        idleUntil { latestToast()!!.startsWith(str(R.string.error_create_rule)) }
        assertTrue(table("automation_rules").isEmpty())
    }

    @Test
    fun editingARuleIntoAnotherModeClearsTheOldModesFields() {
        signIn()
        // The multi-condition rule is created directly through the repository as the signed-in
        // user, before the tab is opened.
        runBlocking {
            AquaRepository().createAutomationRule(mapOf("name" to "联动", "logic" to "OR", "device_id" to 1, "action" to "on",
                "conditions" to listOf(mapOf("sensor_id" to 1, "operator" to ">", "threshold" to 28), mapOf("sensor_id" to 2, "operator" to "<", "threshold" to 6.5))))
        }.getOrThrow()
        openControls()
        edit {
            // Both stored conditions must be rebuilt as rows when the rule is edited.
            assertEquals(2, findViewById<ViewGroup>(R.id.conditionsContainer)!!.childCount)
            pick(R.id.spinnerMode, RuleMode.CHANGE_EXPRESSION.ordinal)
            type(R.id.etExpression, "t1")
            type(R.id.etChangeThreshold, "1")
        }
        idleUntil { rules().single().mode == RuleMode.CHANGE_EXPRESSION }
        // Switching to the change-expression mode must clear the stored conditions to an empty
        // string.
        assertEquals("", table("automation_rules").single()["conditions"])

        edit {
            assertEquals(RuleMode.CHANGE_EXPRESSION.ordinal, findViewById<Spinner>(R.id.spinnerMode)!!.selectedItemPosition)
            // The mode spinner must reopen on the saved mode; moving to the single mode then
            // clears the expression and change operator.
            pick(R.id.spinnerMode, RuleMode.SINGLE.ordinal)
            type(R.id.etThreshold, "28")
        }
        idleUntil { rules().single().mode == RuleMode.SINGLE }
        assertEquals(listOf("", ""), listOf("expression", "change_operator").map { table("automation_rules").single()[it] })
    }

    // ---------------------------------------------------------------- helpers

    private fun openControls() {
        signIn()
        activity = openTab(R.id.navigation_controls)
        // Waits until the device list shows a row for each device in the table, so tests start
        // with the tab loaded.
        idleUntil { activity.view<RecyclerView>(R.id.rvDevices).rows().size == table("devices").size }
    }

    private fun click(id: Int) = activity.view<View>(id).performClick()

    private fun rows(id: Int) = activity.view<RecyclerView>(id).rows()
    private fun ruleRows() = rows(R.id.rvRules)
    private fun taskRows() = rows(R.id.rvTasks)
    private fun alertRows() = rows(R.id.rvAlertRules)
    private fun switches() = rows(R.id.rvDevices).map { it.findViewById<CompoundButton>(R.id.switchDevice).isChecked }
    /**
     * Throws NoSuchElementException when no row in the list shows that name.
     */
    private fun rowOf(list: Int, nameId: Int, name: String) = rows(list).first { it.text(nameId) == name }

    /** Taps the switch while the backend refuses the call; it must show its old state again. */
    private fun refuseToggle(error: Int, switch: () -> CompoundButton) {
        // Settles first so a pending load does not rebind the switch between reading its state and
        // tapping it.
        settle()
        val before = switch().isChecked
        backend.failNext = 1
        switch().performClick()
        idleUntil { latestToast() == str(error) }
        // Settles again after the error toast so any late rebind has happened before the old state
        // is compared.
        settle()
        assertEquals(before, switch().isChecked)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the rules straight from the repository with runBlocking, independent of what the list
     * shows.
     */
    private fun rules() = runBlocking { AquaRepository().getAutomationRules() }.getOrThrow()

    /**
     * Casts the newest dialog Robolectric has tracked, so it must be called right after the click
     * that opens one.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun open(button: Int): AlertDialog {
        click(button)
        return latestDialog()
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * findViewsWithText collects every view in the dialog's window whose text contains the given
     * string; the result is true if any of them is shown.
     */
    private fun AlertDialog.shows(text: String) =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown }
    private fun AlertDialog.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    private fun AlertDialog.pick(id: Int, position: Int) {
        findViewById<Spinner>(id)!!.setSelection(position)
        // Spinner selection callbacks are posted to the main looper, so one idle pass lets the
        // dialog react before the next step.
        idleUntil { true }
    }

    /**
     * Taps the button rather than calling performClick directly; the positive button is the
     * default.
     */
    private fun AlertDialog.press(which: Int = BUTTON_POSITIVE) = getButton(which).tap()

    /** Sets the sensor, operator and threshold of the multi mode's condition row [index]. */
    private fun AlertDialog.condition(index: Int, sensor: Int, operator: Int, threshold: String) {
        // Rows are children of the conditions container in the order they were added, so index 0
        // is the first added row.
        val row = findViewById<ViewGroup>(R.id.conditionsContainer)!!.getChildAt(index)
        row.findViewById<Spinner>(R.id.conditionSensor).setSelection(sensor)
        row.findViewById<Spinner>(R.id.conditionOperator).setSelection(operator)
        row.findViewById<TextView>(R.id.conditionThreshold).text = threshold
    }

    /** Adds an automation rule named [name] in [mode] through the dialog, then waits for its toast. */
    private fun addRule(name: String, mode: RuleMode, fill: AlertDialog.() -> Unit) {
        open(R.id.btnAddRule).apply {
            type(R.id.etRuleName, name)
            pick(R.id.spinnerMode, mode.ordinal)
            fill()
            // Clearing toasts here means the wait below passes only on this save's rule_created
            // toast, not on one left by an earlier addRule or by validation toasts inside fill.
            ShadowToast.reset()
        }.press()
        idleUntil { latestToast() == str(R.string.rule_created) }
    }

    /** Edits the only automation rule, as its row shows it once the loads are done. */
    private fun edit(change: AlertDialog.() -> Unit) {
        // Settling first means the row and the dialog it opens show the stored rule rather than
        // data from an unfinished load.
        settle()
        ruleRows().single().findViewById<View>(R.id.btnEdit).performClick()
        latestDialog().apply(change).press()
    }

    private fun confirmDelete(row: View, which: Int) {
        row.findViewById<View>(R.id.btnDelete).performClick()
        latestDialog().apply {
            // The confirmation dialog must show the delete prompt as its message before the chosen
            // button is pressed.
            assertEquals(str(R.string.delete_confirm), text(android.R.id.message))
        }.press(which)
    }
}
