/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException from the parent class,
 * prints the stack trace and returns. That pass is left unfinished instead of throwing. Both
 * constructors pass straight through to the parent.
 */
package com.galridex.reader.customviews

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A linear layout manager that survives adapter changes during layout (logs instead of crashing). */
class WrapContentLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
