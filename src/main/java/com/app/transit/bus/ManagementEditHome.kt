/*
 * No-argument callback that invokes the held edit-address callback with AddressType.HOME.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressType

class ManagementEditHome(
    private val onEditAddress: (AddressType) -> Unit
) : () -> Unit {
    override fun invoke() = onEditAddress(AddressType.HOME)
}
