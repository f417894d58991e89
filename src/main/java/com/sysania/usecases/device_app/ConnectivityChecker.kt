/*
 * Checks the network one second after execute is called and reports only problems to the consumer:
 * NO_SIGNAL when Connectivity.isConnected is false, LOW when connected but isConnectedFast is
 * false, and no call at all when the connection is fast.
 */
package com.sysania.usecases.device_app

import com.sysania.domain.entities.SignalType
import com.sysania.utils.Config
import com.sysania.utils.injection.DependencyProviderUtils

class ConnectivityChecker(private val mConsumer: Consumer) {

    interface Consumer {
        fun showMsgNoConnectivity(signalType:SignalType.Connectivity)
    }

    private val TAG = ConnectivityChecker::class.java.simpleName

    fun execute() {

        // The check runs on the provided handler after 1000 ms, so execute returns at once;
        // Config.context must be set by the time it runs, or the !! throws.
        DependencyProviderUtils.provideHandler().postDelayed({

            // se ejecuta después de 1 segundo

            if (!Connectivity.isConnected(Config.context!!)) {
                // no signal
                mConsumer.showMsgNoConnectivity(SignalType.Connectivity.NO_SIGNAL)
            } else if(Connectivity.isConnected(Config.context!!))
                if (!Connectivity.isConnectedFast(Config.context!!)) {
                    //low signal
                    mConsumer.showMsgNoConnectivity(SignalType.Connectivity.LOW)
                }

        }, 1000)


    }
}
