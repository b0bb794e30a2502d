/*
 * No-argument callback that invokes the held edit-address callback with AddressType.COMPANY.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressType

class ManagementEditCompany(
    private val onEditAddress: (AddressType) -> Unit
) : () -> Unit {
    override fun invoke() = onEditAddress(AddressType.COMPANY)
}
