/*
 * Answers of the prompt sheets. onAnswer's -1, 0, 1 and 2 are Answer's BLOCK, DECLINE, ALLOW and
 * ALWAYS. AllowAction answers a connection request; PromptAction answers a request to view (kind
 * 0), control (1) or browse the files (2) of this device, from the device with the given id.
 */
package app.ui

import local.bwb.core.Answer

class AllowAction(private val kind: Int) : (Int) -> Unit {
    override fun invoke(answer: Int) {
        BwbListener.core?.answer(Answer.entries[answer + 1])
    }
}

class PromptAction(private val id: String, private val kind: Int) : (Int) -> Unit {
    override fun invoke(answer: Int) {
        val core = BwbListener.core ?: return
        val a = Answer.entries[answer + 1]
        when (kind) {
            0 -> core.answerView(id, a)
            1 -> core.answerControl(id, a)
            else -> core.answerFiles(id, a)
        }
    }
}
