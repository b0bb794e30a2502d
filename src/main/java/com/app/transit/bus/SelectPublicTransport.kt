/*
 * No-argument callback that passes TransportMode.PUBLIC_TRANSPORT to the held mode-selected
 * callback on each call.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.TransportMode

class SelectPublicTransport(
    private val onModeSelected: (TransportMode) -> Unit
) : () -> Unit {
    override fun invoke() = onModeSelected(TransportMode.PUBLIC_TRANSPORT)
}
