/*
 * Receives the Mintegral SDK's initialization outcome, records it in the adapter's isInitialized
 * flag, then tells the optional Helium listener: null on success, an Error on failure.
 */
package com.chartboost.heliumsdk.mintegraladapter.impl

import com.chartboost.heliumsdk.mintegraladapter.MintegralAdapter
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.mbridge.msdk.out.SDKInitStatusListener

class MintegralInitStatusListener(
    val adapter: MintegralAdapter,
    val listener: BasePartnerProxy.PartnerAdapterInitListener?,
) : SDKInitStatusListener {
    override fun onInitFail(errorMessage: String?) {
        adapter.isInitialized = false
        // With no listener, only the flag changes; a null errorMessage still gives the text
        // "null".
        listener?.onAdapterInit(Error("Mintegral onInitFail: $errorMessage"))
    }

    override fun onInitSuccess() {
        adapter.isInitialized = true
        listener?.onAdapterInit(null)
    }
}
