/*
 * Publishes whether a network connection exists as a Boolean state flow. The flow reads true until
 * start runs. start then overwrites it with whether an active network exists at that moment, and
 * registers a callback for internet-capable networks. That callback sets true when one appears and
 * recomputes the value when one is lost. start is meant to run once: each call registers another
 * callback that is never unregistered.
 */
package com.elletor.donottouch.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.elletor.donottouch.PaymentApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NetworkMonitor {

    /**
     * Collectors that read this before start runs see true.
     */
    private val _isNetworkAvailable = MutableStateFlow(true)
    val isNetworkAvailable: StateFlow<Boolean> = _isNetworkAvailable.asStateFlow()

    /**
     * Uses the application context, so the registered callback lives as long as the process.
     */
    fun start() {
        val appContext = PaymentApp.get().applicationContext
        val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // The flow starts optimistically as available
        AppLogger.d("InitDebug", "🌐 [NETWORK] Initial network state: OPTIMISTIC (assumed available)")
        
        // Verify actual network state immediately
        val hasActiveNetwork = connectivityManager.activeNetwork != null
        // Only checks that a default network exists, not which capabilities it has.
        _isNetworkAvailable.value = hasActiveNetwork
        
        if (hasActiveNetwork) {
            AppLogger.d("NetworkMonitor", "Network verified as available")
            AppLogger.d("InitDebug", "🌐 [NETWORK] Network verified: AVAILABLE - ads can load immediately")
        } else {
            AppLogger.d("NetworkMonitor", "Network verified as NOT available")
            AppLogger.d("InitDebug", "🌐 [NETWORK] Network verified: NOT AVAILABLE - waiting for connection")
        }

        // onAvailable also fires for matching networks that are already connected at registration
        // time, so the value can be set to true again right away.
        connectivityManager.registerNetworkCallback(
            networkRequest,
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    AppLogger.d("NetworkMonitor", "Network is available.")
                    AppLogger.d("InitDebug", "🌐 [NETWORK] Network callback triggered - network became available")
                    _isNetworkAvailable.value = true
                }

                // Example: Wi-Fi drops while mobile data is up, so activeNetwork is the mobile
                // network, which is not the lost one, and the value stays true. If activeNetwork
                // is null or still the lost network, the value becomes false.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    AppLogger.d("NetworkMonitor", "Network was lost.")
                    // Another network may still be connected, such as mobile data after Wi-Fi.
                    _isNetworkAvailable.value = connectivityManager.activeNetwork.let { it != null && it != network }
                }
            }
        )
    }
}
