/*
 * Keeps the saved transport mode and the company, home and school addresses as state flows for the
 * UI, each seeded from the TravelPreferences store when the view model is created. Every setter
 * writes to the store first and then pushes the same value into its flow, and clearAddress pushes
 * null, so the flows and storage stay in step while changes go through this class. reloadAddresses
 * re-reads all four values to pick up writes made elsewhere.
 */
package com.app.transit.bus.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.app.transit.bus.repository.AddressInfo
import com.app.transit.bus.repository.AddressType
import com.app.transit.bus.repository.TransportMode
import com.app.transit.bus.repository.TravelPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AddressViewmodel(application: Application) : AndroidViewModel(application) {
    private val addressRepository: TravelPreferences by lazy { TravelPreferences.getInstance(application) }

    private val _transportModeFlow = MutableStateFlow(addressRepository.getTransportMode())
    val transportModeFlow: StateFlow<TransportMode> = _transportModeFlow.asStateFlow()

    private val _companyAddressFlow = MutableStateFlow(addressRepository.getAddress(AddressType.COMPANY))
    val companyAddressFlow: StateFlow<AddressInfo?> = _companyAddressFlow.asStateFlow()

    private val _homeAddressFlow = MutableStateFlow(addressRepository.getAddress(AddressType.HOME))
    val homeAddressFlow: StateFlow<AddressInfo?> = _homeAddressFlow.asStateFlow()

    private val _schoolAddressFlow = MutableStateFlow(addressRepository.getAddress(AddressType.SCHOOL))
    val schoolAddressFlow: StateFlow<AddressInfo?> = _schoolAddressFlow.asStateFlow()

    /**
     * Overwrites all four flows from storage; a StateFlow ignores a value equal to its current
     * one, so only entries that changed reach collectors.
     */
    fun reloadAddresses() {
        _transportModeFlow.value = addressRepository.getTransportMode()
        _companyAddressFlow.value = addressRepository.getAddress(AddressType.COMPANY)
        _homeAddressFlow.value = addressRepository.getAddress(AddressType.HOME)
        _schoolAddressFlow.value = addressRepository.getAddress(AddressType.SCHOOL)
    }

    /**
     * Storage is written before the flow, so a collector reacting to the new value reads the same
     * value back from the repository.
     */
    fun setAddress(type: AddressType, address: AddressInfo) {
        addressRepository.saveAddress(type, address)
        // Only the flow for the given type changes; the other two addresses keep their current
        // values.
        when (type) {
            AddressType.COMPANY -> _companyAddressFlow.value = address
            AddressType.HOME -> _homeAddressFlow.value = address
            AddressType.SCHOOL -> _schoolAddressFlow.value = address
        }
    }

    fun setTransportMode(mode: TransportMode) {
        // As with addresses, storage is written before the flow, and setting the mode that is
        // already current emits nothing new.
        addressRepository.saveTransportMode(mode)
        _transportModeFlow.value = mode
    }

    fun clearAddress(type: AddressType) {
        // Storage is cleared before the flow becomes null, the same order as setAddress.
        addressRepository.clearAddress(type)
        when (type) {
            AddressType.COMPANY -> _companyAddressFlow.value = null
            AddressType.HOME -> _homeAddressFlow.value = null
            AddressType.SCHOOL -> _schoolAddressFlow.value = null
        }
    }
}
