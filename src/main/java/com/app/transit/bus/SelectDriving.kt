/*
 * No-argument callback that passes TransportMode.DRIVING to the held mode-selected callback.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.TransportMode

class SelectDriving(
    private val onModeSelected: (TransportMode) -> Unit
) : () -> Unit {
    override fun invoke() = onModeSelected(TransportMode.DRIVING)
}
