package com.app.transit.bus

import com.app.transit.bus.repository.AddressType
import com.p.a_b.bus.AddressActivity

/**
 * Routes the chosen type to the same static entry as AddAddressHandler.
 */
class EditAddressHandler(
    private val activity: AddressActivity
) : (AddressType) -> Unit {
    override fun invoke(type: AddressType) = AddressActivity.selectAddressType(activity, type)
}
