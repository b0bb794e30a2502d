/*
 * Callback that hands each given address type to the held view model's clearAddress method.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressType
import com.app.transit.bus.viewmodel.AddressViewmodel

class ClearAddressHandler(
    private val viewModel: AddressViewmodel
) : (AddressType) -> Unit {
    override fun invoke(type: AddressType) = viewModel.clearAddress(type)
}
