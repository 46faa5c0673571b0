/*
 * Tests the AI chat screen end to end on Robolectric. openChat signs in, opens the dashboard tab,
 * taps the chat button and waits for the fragment tagged "ai_chat" to resume. send types into that
 * fragment's own EditText, clicks send, waits, and returns the adapter's last message, so every
 * test must call openChat before send. The tests check the streamed reasoning and reply, and that
 * device switches and rule imports reach the backend's tables only after the user accepts a dialog
 * or taps a card button. One test covers a failed request.
 */
package cloud.dorroro.aqualink

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.data.model.ChatMessage
import cloud.dorroro.aqualink.ui.adapter.ChatAdapter
import cloud.dorroro.aqualink.ui.fragment.AiChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AiChatTest : AppTest() {

    private lateinit var chat: AiChatFragment

    private fun openChat() {
        signIn()
        val activity = openTab(R.id.navigation_dashboard)
        activity.view<View>(R.id.fabAiChat).performClick()
        // The fragment is added by a transaction that commits later, so findFragmentByTag stays
        // null until the looper has run it; the cast on the next line would throw without this
        // wait.
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("ai_chat") as? AiChatFragment)?.isResumed == true }
        chat = activity.supportFragmentManager.findFragmentByTag("ai_chat") as AiChatFragment
    }

    /** Sends [text] and waits for the reply to finish streaming; returns the reply. */
    private fun send(text: String): ChatMessage {
        val root = chat.requireView()
        root.findViewById<EditText>(R.id.etMessage).setText(text)
        root.findViewById<View>(R.id.btnSend).performClick()
        // A re-enabled send button is taken as the end of the stream, so this only waits if the
        // click has disabled the button before the first idle.
        idleUntil { root.findViewById<View>(R.id.btnSend).isEnabled }
        return messages().last()
    }

    private fun messages(): List<ChatMessage> =
        (chat.requireView().findViewById<RecyclerView>(R.id.rvChat).adapter as ChatAdapter).currentList

    private fun shownReply(): String {
        val list = chat.requireView().findViewById<RecyclerView>(R.id.rvChat)
        // rows() measures and lays out the list first, so its last child is the newest message
        // only while every row fits in the 10,000 px layout height.
        return list.rows().last().findViewById<TextView>(R.id.tvMessage).text.toString()
    }

    @Test
    fun streamsTheReasoningAndTheReply() {
        openChat()
        val reply = send("现在水温多少")
        assertEquals("assistant", reply.role)
        // The assertion expects the question's own text to come back inside the reasoning, which
        // shows that reasoning chunks were gathered into the reply.
        assertTrue(reply.reasoningContent.contains("现在水温多少"))
        assertTrue(reply.content.contains("水温：26.2°C"))
        assertTrue(shownReply().contains("水温：26.2°C"))
    }

    @Test
    fun switchesADeviceOnlyAfterConfirmation() {
        openChat()
        send("打开照明灯")
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(str(R.string.device_control_confirm_msg, "开启", "照明灯"), shadowMessage(ask))
        // Device 2 must still be off while the dialog is open: the request alone may not switch
        // it.
        assertEquals(false, row("devices", 2)["is_on"])
        // tap() idles the looper after the click because dialog buttons post their listener
        // instead of running it at once.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idleUntil { messages().last().pendingDeviceControl?.confirmed == true }
        assertEquals(true, row("devices", 2)["is_on"])

        send("喂一下喂食器")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).tap()
        idleUntil { messages().last().pendingDeviceControl?.confirmed == false }
        assertEquals("已忽略", messages().last().actionResult)
        assertTrue(backend.fedDevices.isEmpty())
    }

    @Test
    fun importsASuggestedRule() {
        openChat()
        send("帮我建个规则：水温高于29时打开加热棒")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idleUntil { messages().last().pendingRuleSuggestion?.imported == true }
        // single() fails on zero rows or on more than one, so exactly one rule must be written.
        // The columns come back as Number and are converted before comparing, and the 0.0 delta
        // demands exactly 29.0.
        val rule = table("automation_rules").single()
        assertEquals(1, (rule["sensor_id"] as Number).toInt())
        assertEquals(">", rule["operator"])
        assertEquals(29.0, (rule["threshold"] as Number).toDouble(), 0.0)
        assertEquals(1, (rule["device_id"] as Number).toInt())
        assertEquals("on", rule["action"])
    }

    @Test
    fun theCardsOwnButtonsAnswerTheRequest() {
        openChat()
        val list = chat.requireView().findViewById<RecyclerView>(R.id.rvChat)
        send("喂一下喂食器")
        // The card's cancel button settles the request with no dialog and no waiting: actionResult
        // is already set after tap().
        list.rows().last().findViewById<View>(R.id.btnCancelAction).tap()
        assertEquals("已忽略", messages().last().actionResult)

        send("帮我建个规则：水温高于29时打开加热棒")
        val first = ShadowDialog.getLatestDialog()
        list.rows().last().findViewById<View>(R.id.btnImportRule).tap()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // The card's import button must open a fresh dialog rather than reuse the one shown after
        // send.
        assertTrue(ask !== first)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idleUntil { messages().last().pendingRuleSuggestion?.imported == true }
        assertEquals(1, table("automation_rules").size)
    }

    @Test
    fun showsAFailedRequestInTheBubble() {
        openChat()
        // failNext = 1 makes the backend fail one request. The assertions expect its status, 500,
        // to show in the reply bubble, and an error toast as well.
        backend.failNext = 1
        val reply = send("你好")
        assertEquals("请求失败: 500", reply.content)
        assertEquals(str(R.string.error_ai_chat), latestToast())
    }

    /**
     * The framework AlertDialog has no public getter for its message, so the message is read
     * through the Robolectric shadow.
     */
    private fun shadowMessage(dialog: AlertDialog): String =
        org.robolectric.Shadows.shadowOf(dialog).message.toString()
}
