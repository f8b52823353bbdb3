package toolbar

/** Clicks on the DIY title bar: action (save), cancel (back), menu, title, undo, redo. */
interface ToolBarActionListener {
    fun onSave() {}
    fun onCancel() {}
    fun onMenu() {}
    fun onTitle() {}
    fun onUndo() {}
    fun onRedo() {}
}
