/*
 * Renders a chat list in which each ChatMessage becomes one of three row layouts: welcome, user or
 * assistant. getItemViewType picks the layout, onCreateViewHolder inflates the matching binding,
 * and onBindViewHolder hands the message to that holder's bind. User and welcome rows show raw
 * text. Assistant rows render markdown through the shared Markwon instance and can also show a
 * reasoning section, a device-control card and a rule-suggestion card. The cards' confirm and
 * dismiss buttons report back through the two constructor callbacks, which receive the row
 * position and a yes/no flag; the caller is expected to submit an updated list so the card redraws
 * in its settled state.
 */
package cloud.dorroro.aqualink.ui.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cloud.dorroro.aqualink.R
import cloud.dorroro.aqualink.data.model.ChatMessage
import cloud.dorroro.aqualink.databinding.ItemChatAssistantBinding
import cloud.dorroro.aqualink.databinding.ItemChatUserBinding
import cloud.dorroro.aqualink.databinding.ItemChatWelcomeBinding
import io.noties.markwon.Markwon

/**
 * onActionClick receives true from the confirm button and false from the cancel button;
 * onRuleClick receives true from import and false from ignore. Both also receive the holder's
 * adapter position.
 */
class ChatAdapter(
    private val markwon: Markwon,
    private val onActionClick: (Int, Boolean) -> Unit,
    private val onRuleClick: (Int, Boolean) -> Unit
) : ListAdapter<ChatMessage, RecyclerView.ViewHolder>(ChatDiffCallback()) {

    /**
     * getItemViewType returns these values, and onCreateViewHolder maps them back to a holder
     * class.
     */
    companion object {
        const val TYPE_USER = 0
        const val TYPE_ASSISTANT = 1
        const val TYPE_WELCOME = 2
    }

    /**
     * isWelcome is checked first, so a welcome message is drawn as a welcome row whatever its
     * role. Only the exact role "user" gives a user row; every other role falls through to the
     * assistant layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item.isWelcome -> TYPE_WELCOME
            item.role == "user" -> TYPE_USER
            else -> TYPE_ASSISTANT
        }
    }

    /**
     * Any unrecognised view type also gets an assistant holder, so this when never fails.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_USER -> UserViewHolder(
                ItemChatUserBinding.inflate(inflater, parent, false)
            )
            TYPE_WELCOME -> WelcomeViewHolder(
                ItemChatWelcomeBinding.inflate(inflater, parent, false)
            )
            else -> AssistantViewHolder(
                ItemChatAssistantBinding.inflate(inflater, parent, false)
            )
        }
    }

    /**
     * Dispatches on the holder's class rather than on the view type; a holder of any other class
     * would be left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is UserViewHolder -> holder.bind(item)
            is AssistantViewHolder -> holder.bind(item)
            is WelcomeViewHolder -> holder.bind(item)
        }
    }

    class ChatDiffCallback : DiffUtil.ItemCallback<ChatMessage>() {
        /**
         * Identity is the object reference, so an equal copy of a message counts as a different
         * item, and DiffUtil treats it as a removal plus an insertion rather than as a change.
         */
        override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
            // 按引用比较
            return oldItem === newItem
        }

        /**
         * Uses ChatMessage's equals, which for a data class compares every constructor property.
         */
        override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * 移除 Markwon 注入的自定义字体，只保留 StyleSpan 表达 bold/italic
     */
    private fun fixCjkFont(tv: TextView) {
        // Plain, non-spanned text has no spans to strip, so it is left as it is.
        val spanned = tv.text as? Spanned ?: return
        // Copying into a builder keeps every other span (bold, italic, links, code) while the
        // typeface spans are taken out.
        val ssb = SpannableStringBuilder(spanned)
        // 移除所有 TypefaceSpan
        ssb.getSpans(0, ssb.length, Any::class.java).forEach { span ->
            if (span is TypefaceSpan) {
                ssb.removeSpan(span)
            }
        }
        // 重新插入一个覆盖全文的 StyleSpan(NORMAL) 占位
        ssb.setSpan(StyleSpan(Typeface.NORMAL), 0, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Reassigning the text is required because the builder is a copy; edits to it do not reach
        // the TextView by themselves.
        tv.text = ssb
    }

    /**
     * User text is shown as typed, with no markdown rendering.
     */
    inner class UserViewHolder(
        private val binding: ItemChatUserBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(message: ChatMessage) {
            binding.tvMessage.text = message.content
        }
    }

    inner class WelcomeViewHolder(
        private val binding: ItemChatWelcomeBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(message: ChatMessage) {
            binding.tvMessage.text = message.content
        }
    }

    inner class AssistantViewHolder(
        private val binding: ItemChatAssistantBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every section below sets its visibility in both branches because holders are recycled,
         * and a card left visible by an earlier message would otherwise show on this one.
         */
        fun bind(message: ChatMessage) {
            // 1) 正文 — Markwon 渲染
            if (message.content.isNotEmpty()) {
                // setMarkdown parses the content and sets the styled result on the TextView, and
                // fixCjkFont then post-processes that result; the order matters.
                markwon.setMarkdown(binding.tvMessage, message.content)
                // Markwon 可能注入 TypefaceSpan 覆盖字体，需移除
                fixCjkFont(binding.tvMessage)
            } else {
                // Clearing explicitly stops a recycled view from keeping the previous message's
                // text.
                binding.tvMessage.text = ""
            }

            // 2) 深度思考区
            if (message.reasoningContent.isNotEmpty()) {
                binding.thinkingSection.visibility = View.VISIBLE
                binding.tvThinkingText.text = message.reasoningContent
                // The listener is replaced on every bind. It flips the content area between GONE
                // and VISIBLE and swaps the end-side arrow to match.
                binding.tvThinkingToggle.setOnClickListener {
                    if (binding.thinkingContentArea.visibility == View.GONE) {
                        binding.thinkingContentArea.visibility = View.VISIBLE
                        binding.tvThinkingToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less, 0)
                    } else {
                        binding.thinkingContentArea.visibility = View.GONE
                        binding.tvThinkingToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more, 0)
                    }
                }
                // Only the collapsed state resets the arrow here. The content area's own
                // visibility is not reset on bind, so it stays as the layout or the last toggle
                // left it.
                if (binding.thinkingContentArea.visibility == View.GONE) {
                    binding.tvThinkingToggle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more, 0)
                }
            } else {
                binding.thinkingSection.visibility = View.GONE
            }

            // 3) 设备操作指令
            val pendingAction = message.pendingDeviceControl
            if (pendingAction != null) {
                // confirmed is three-way: true means executed, false means cancelled, and null
                // means still waiting, which is the only state that shows the buttons.
                when (pendingAction.confirmed) {
                    true -> {
                        // 已确认执行 — 绿色
                        binding.actionCardView.visibility = View.VISIBLE
                        binding.actionCardView.setCardBackgroundColor(Color.parseColor("#E8F5E9"))
                        // Only action "on" reads as switching on; any other value is shown as
                        // switching off.
                        binding.tvActionInfo.text = "✓ 已执行：${if (pendingAction.action == "on") "开启" else "关闭"} ${pendingAction.deviceName}"
                        binding.tvActionInfo.setTextColor(Color.parseColor("#2E7D32"))
                        binding.btnActionConfirm.visibility = View.GONE
                        binding.btnCancelAction.visibility = View.GONE
                    }
                    false -> {
                        // 已取消 — 红色
                        binding.actionCardView.visibility = View.VISIBLE
                        binding.actionCardView.setCardBackgroundColor(Color.parseColor("#FFEBEE"))
                        // When actionResult is null, the fallback text for an ignored action is
                        // used instead.
                        binding.tvActionInfo.text = "✗ ${message.actionResult ?: "已忽略"}"
                        binding.tvActionInfo.setTextColor(Color.parseColor("#C62828"))
                        binding.btnActionConfirm.visibility = View.GONE
                        binding.btnCancelAction.visibility = View.GONE
                    }
                    null -> {
                        // 待确认 — 橙色，显示按钮
                        binding.actionCardView.visibility = View.VISIBLE
                        binding.actionCardView.setCardBackgroundColor(Color.parseColor("#FFF3E0"))
                        binding.tvActionInfo.text = "⚠ AI建议${if (pendingAction.action == "on") "开启" else "关闭"}【${pendingAction.deviceName}】，等待确认..."
                        binding.tvActionInfo.setTextColor(Color.parseColor("#E65100"))
                        binding.btnActionConfirm.visibility = View.VISIBLE
                        binding.btnCancelAction.visibility = View.VISIBLE
                        // adapterPosition is read when the button is clicked, not when the row is
                        // bound, so the callback gets the row's position at click time.
                        binding.btnActionConfirm.setOnClickListener { onActionClick(adapterPosition, true) }
                        binding.btnCancelAction.setOnClickListener { onActionClick(adapterPosition, false) }
                    }
                }
            } else {
                binding.actionCardView.visibility = View.GONE
            }

            // 4) 规则建议卡片
            val pendingRule = message.pendingRuleSuggestion
            if (pendingRule != null) {
                // imported follows the same pattern as confirmed: true means imported, false means
                // ignored, and null shows the proposal with its import and ignore buttons.
                when (pendingRule.imported) {
                    true -> {
                        binding.ruleCardView.visibility = View.VISIBLE
                        binding.ruleCardView.setCardBackgroundColor(Color.parseColor("#E8F5E9"))
                        binding.tvRuleInfo.text = "✓ 规则「${pendingRule.name}」已导入"
                        binding.tvRuleInfo.setTextColor(Color.parseColor("#2E7D32"))
                        binding.btnImportRule.visibility = View.GONE
                        binding.btnIgnoreRule.visibility = View.GONE
                    }
                    false -> {
                        binding.ruleCardView.visibility = View.VISIBLE
                        binding.ruleCardView.setCardBackgroundColor(Color.parseColor("#FFEBEE"))
                        // This card reads the same actionResult field as the device card, and
                        // falls back to its own ignore text when the field is null.
                        binding.tvRuleInfo.text = "✗ ${message.actionResult ?: "已忽略该规则建议"}"
                        binding.tvRuleInfo.setTextColor(Color.parseColor("#C62828"))
                        binding.btnImportRule.visibility = View.GONE
                        binding.btnIgnoreRule.visibility = View.GONE
                    }
                    null -> {
                        binding.ruleCardView.visibility = View.VISIBLE
                        binding.ruleCardView.setCardBackgroundColor(Color.parseColor("#E3F2FD"))
                        // The first matching branch wins: change operator with expression, then
                        // change operator alone, then expression, then the condition list, then
                        // the single sensor comparison. A change operator outside the mapped set,
                        // such as "!=", is printed as is.
                        val condDesc = when {
                            pendingRule.changeOperator.isNotBlank() && pendingRule.expression.isNotBlank() ->
                                "表达式变化量 ${pendingRule.changeOperator} ${pendingRule.changeThreshold}: ${pendingRule.expression}"
                            pendingRule.changeOperator.isNotBlank() ->
                                "${pendingRule.sensorType} 变化量 ${when (pendingRule.changeOperator) {
                                    ">" -> "上升>"; "<" -> "下降<"; ">=" -> "上升≥"; "<=" -> "下降≤"
                                    "abs>" -> "绝对变化量>"; "abs<" -> "绝对变化量<"; "abs>=" -> "绝对变化量≥"; "abs<=" -> "绝对变化量≤"
                                    else -> pendingRule.changeOperator
                                }} ${pendingRule.changeThreshold}"
                            pendingRule.expression.isNotBlank() ->
                                "表达式: ${pendingRule.expression}"
                            // Conditions are joined with the OR word only when logic is exactly
                            // "OR"; any other logic value joins them with the AND word. Each
                            // condition is printed raw as sensor, operator and threshold.
                            pendingRule.conditions.isNotEmpty() ->
                                pendingRule.conditions.joinToString(if (pendingRule.logic == "OR") " 或 " else " 且 "){ "${it.sensorType} ${it.operator} ${it.threshold}" }
                            else ->
                                "${pendingRule.sensorType} ${when(pendingRule.operator){">"->"大于";"<"->"小于";">="->"大于等于";"<="->"小于等于";"=="->"等于";else->pendingRule.operator}} ${pendingRule.threshold}"
                        }
                        // The largest whole unit wins, and a remainder drops to the next unit. For
                        // example, 7200 gives 2 hours, 5400 is not a whole number of hours and
                        // gives 90 minutes, 90 gives 90 seconds, and 0 gives 0 seconds.
                        val cdDesc = if (pendingRule.cooldown >= 3600 && pendingRule.cooldown % 3600 == 0)
                            "${pendingRule.cooldown / 3600}小时"
                        else if (pendingRule.cooldown >= 60 && pendingRule.cooldown % 60 == 0)
                            "${pendingRule.cooldown / 60}分钟"
                        else
                            "${pendingRule.cooldown}秒"
                        // Builds three lines: the rule name, then the condition with the target
                        // device and action, then the cooldown.
                        binding.tvRuleInfo.text = "🤖 「${pendingRule.name}」\n当 $condDesc 时 → ${pendingRule.deviceName}${if(pendingRule.action=="on")"开启" else "关闭"}\n冷却 $cdDesc"
                        binding.tvRuleInfo.setTextColor(Color.parseColor("#1565C0"))
                        binding.btnImportRule.visibility = View.VISIBLE
                        binding.btnIgnoreRule.visibility = View.VISIBLE
                        // As with the action card, these listeners are set only while the proposal
                        // is pending; in the settled states the buttons are hidden.
                        binding.btnImportRule.setOnClickListener { onRuleClick(adapterPosition, true) }
                        binding.btnIgnoreRule.setOnClickListener { onRuleClick(adapterPosition, false) }
                    }
                }
            } else {
                binding.ruleCardView.visibility = View.GONE
            }
        }
    }
}
