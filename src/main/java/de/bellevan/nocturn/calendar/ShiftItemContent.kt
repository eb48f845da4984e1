/*
 * Draws one lazy-list row as a ShiftCard and passes it two callbacks: one stores the shift in the
 * shared editing state and raises the dialog flag, the other asks the view model to delete it.
 */
package de.bellevan.nocturn.calendar

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import de.bellevan.nocturn.data.db.ShiftEntity

class ShiftItemContent(
    private val items: List<*>,
    private val viewModel: JobDetailViewModel,
    private val editingShift: MutableState<ShiftEntity?>,
    private val showDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws unless the item at this index is a ShiftEntity.
        val shift = items[index] as ShiftEntity
        ShiftCard(shift, {
            editingShift.value = shift
            showDialog.value = true
        }, {
            viewModel.deleteShift(shift)
        })
    }
}
