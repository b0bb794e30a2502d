/*
 * Forwards each address type, with the held activity, to AddressActivity.selectAddressType as a
 * callback.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressType
import com.p.a_b.bus.AddressActivity

class AddAddressHandler(
    private val activity: AddressActivity
) : (AddressType) -> Unit {
    override fun invoke(type: AddressType) = AddressActivity.selectAddressType(activity, type)
}
