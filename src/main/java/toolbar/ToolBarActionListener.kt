/*
 * Every callback has a default body, so implementers override only what they need. Save falls
 * through to confirm, and cancel falls through to back.
 */
package toolbar

/** Clicks on the DIY title bar: action (save or confirm), cancel (back), menu, title, undo, redo. */
interface ToolBarActionListener {
    fun onSave() = onConfirm()
    fun onCancel() = onBack()
    fun onMenu() {}
    fun onTitle() {}
    fun onUndo() {}
    fun onRedo() {}
    fun onConfirm() {}
    fun onBack() {}
}
