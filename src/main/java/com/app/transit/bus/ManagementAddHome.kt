/*
 * No-argument callback that invokes the held add-address callback with AddressType.HOME.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressType

class ManagementAddHome(
    private val onAddAddress: (AddressType) -> Unit
) : () -> Unit {
    override fun invoke() = onAddAddress(AddressType.HOME)
}
