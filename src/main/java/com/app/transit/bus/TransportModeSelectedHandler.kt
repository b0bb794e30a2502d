/*
 * Callback that hands each selected transport mode, unchanged, to the held view model's
 * setTransportMode method.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.TransportMode
import com.app.transit.bus.viewmodel.AddressViewmodel

class TransportModeSelectedHandler(
    private val viewModel: AddressViewmodel
) : (TransportMode) -> Unit {
    override fun invoke(it: TransportMode) = viewModel.setTransportMode(it)
}
