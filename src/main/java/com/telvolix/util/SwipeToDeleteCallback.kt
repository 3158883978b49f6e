/*
 * Sets up ItemTouchHelper for swipe-only rows: the drag directions are 0 and onMove refuses every
 * move. Subclasses supply onSwiped, and onChildDraw paints the red strip before the row is drawn.
 */
package com.telvolix.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.telvolix.R

/**
 * A row swiped left or right is handed to onSwiped; a red strip shows behind it while it moves.
 */
abstract class SwipeToDeleteCallback(context: Context) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private val background = ColorDrawable(ContextCompat.getColor(context, R.color.colorRedHighlight))

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val item = viewHolder.itemView
        if (dX > 0) {
            // On a right swipe dX is positive, so the strip runs from the row's left edge. For
            // dX=120 it covers left to left+120.
            background.setBounds(item.left, item.top, item.left + dX.toInt(), item.bottom)
        } else {
            // On a left swipe dX is negative, so right+dX lies inside the right edge. For dX=-120
            // it covers right-120 to right.
            background.setBounds(item.right + dX.toInt(), item.top, item.right, item.bottom)
        }
        background.draw(c)
        // This runs after the strip is drawn, so the default drawing, which shifts the row by dX,
        // paints over the uncovered part.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
