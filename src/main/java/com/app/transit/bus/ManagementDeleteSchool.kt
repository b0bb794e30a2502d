/*
 * No-argument callback that invokes the held delete-address callback with AddressType.SCHOOL.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressType

class ManagementDeleteSchool(
    private val onDeleteAddress: (AddressType) -> Unit
) : () -> Unit {
    override fun invoke() = onDeleteAddress(AddressType.SCHOOL)
}
