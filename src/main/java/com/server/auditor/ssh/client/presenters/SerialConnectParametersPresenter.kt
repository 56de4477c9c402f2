/*
 * Presenter for a serial-connection parameter screen that passes device and reset events to a
 * SerialParametersInteractor and relays the interactor's results to the view. Each view event is
 * forwarded inside a presenterScope coroutine. The interactor is handed this presenter as its
 * listener, so results come back through onValuesReady, onParametersReset, enableConnecting,
 * disableConnecting and onHostSelected. The interactor is built in init, so it exists before the
 * first attach asks it to load parameters.
 */
package com.server.auditor.ssh.client.presenters

import android.hardware.usb.UsbDevice
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.onboarding2.SerialParametersInteractor
import com.server.auditor.ssh.client.repositories.SerialSettings
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.invitation.HostPickerView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class SerialConnectParametersPresenter : MvpPresenter<HostPickerView>(),
    SerialParametersInteractor.SerialParametersListener {

    private val interactor: SerialParametersInteractor

    /**
     * The analytics tracker singleton is shared between the serial settings and the rest of the
     * app.
     */
    init {
        val repository = AppSettings.getInstance().insensitiveKeyValueRepository
        val analyticsTracker = AnalyticsTracker.getInstance()
        val serialSettings = SerialSettings(analyticsTracker)
        interactor = SerialParametersInteractor(repository, serialSettings, this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.clearSelection()
        interactor.loadParameters()
    }

    /**
     * Starting a connection only switches the view to its empty state and does not reach the
     * interactor.
     */
    fun onStartConnectionClicked() {
        presenterScope.launch {
            viewState.showEmpty()
        }
    }

    fun onResetParametersClicked() {
        presenterScope.launch {
            interactor.resetParameters()
        }
    }

    /**
     * Routes to the same interactor call as onDeviceAttached, just as onNoDeviceAttached and
     * onDeviceDetached both route to onDeviceUnavailable.
     */
    fun onFirstDeviceAvailable() {
        presenterScope.launch {
            interactor.onDeviceAvailable()
        }
    }

    fun onNoDeviceAttached() {
        presenterScope.launch {
            interactor.onDeviceUnavailable()
        }
    }

    fun onDeviceAttached() {
        presenterScope.launch {
            interactor.onDeviceAvailable()
        }
    }

    fun onDeviceDetached() {
        presenterScope.launch {
            interactor.onDeviceUnavailable()
        }
    }

    /**
     * The nullable temporary values are passed through unchanged, so how a null is treated is up
     * to the interactor.
     */
    fun onDevicePermissionsGranted(
        device: UsbDevice,
        temporaryBaudRate: Int?,
        temporaryDataBits: Int?,
        temporaryStopBits: Int?,
        temporaryParity: Int?,
        temporaryFlowControl: Int?
    ) {
        presenterScope.launch {
            interactor.onPermissionsGranted(
                device,
                temporaryBaudRate,
                temporaryDataBits,
                temporaryStopBits,
                temporaryParity,
                temporaryFlowControl
            )
        }
    }

    override fun onValuesReady(
        baudRatePosition: Int,
        dataBitsPosition: Int,
        stopBitsPosition: Int,
        parityPosition: Int,
        flowControlPosition: Int
    ) {
        // Positions go to the view in a fixed order: baud rate to showPosition, data bits to
        // setSortOrder, stop bits to setPage, parity to showIndex and flow control to showCount.
        presenterScope.launch {
            viewState.showPosition(baudRatePosition)
            viewState.setSortOrder(dataBitsPosition)
            viewState.setPage(stopBitsPosition)
            viewState.showIndex(parityPosition)
            viewState.showCount(flowControlPosition)
        }
    }

    override fun onParametersReset() {
        // Unlike the other callbacks, this one calls the view directly instead of launching on
        // presenterScope.
        viewState.closeDialog()
    }

    /**
     * Connecting is enabled or disabled only by toggling setEditable.
     */
    override fun enableConnecting() {
        presenterScope.launch {
            viewState.setEditable(true)
        }
    }

    override fun disableConnecting() {
        presenterScope.launch {
            viewState.setEditable(false)
        }
    }

    override fun onHostSelected(host: Host) {
        viewState.showHost(host)
    }

}
