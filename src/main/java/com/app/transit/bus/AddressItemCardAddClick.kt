/*
 * Calls onAddClick on click only when no address is held; otherwise the click does nothing.
 */
package com.app.transit.bus

import com.app.transit.bus.repository.AddressInfo

class AddressItemCardAddClick(
    private val address: AddressInfo?,
    private val onAddClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if(address == null) { 
            onAddClick() 
        }
    }
}
