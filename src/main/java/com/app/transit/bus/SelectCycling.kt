/*
 * No-argument callback that passes TransportMode.CYCLING to the held mode-selected callback.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.TransportMode

class SelectCycling(
    private val onModeSelected: (TransportMode) -> Unit
) : () -> Unit {
    override fun invoke() = onModeSelected(TransportMode.CYCLING)
}
