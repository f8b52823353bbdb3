/*
 * Adapts the shared toolbar callbacks to the gravity editor's click names, with cancel mapped to
 * back, so implementers override only the four click methods.
 */
package com.valvobex.wallpaper.ui.diy.gravity

import toolbar.ToolBarActionListener

/** The gravity editor's title bar clicks. */
interface ToolBarListener : ToolBarActionListener {
    fun onSaveClick()
    fun onUndoClick()
    fun onRedoClick()
    fun onBackClick()

    override fun onSave() = onSaveClick()
    override fun onUndo() = onUndoClick()
    override fun onRedo() = onRedoClick()
    override fun onCancel() = onBackClick()
}
