/*
 * Screen for the serial line settings of an attached USB device. While the view exists, it fills
 * the baud-rate and flow-control dropdowns and listens for attach, detach and permission
 * broadcasts, passing these events to the presenter. The presenter sets each field through the
 * view callbacks here. Its showEmpty call starts a connect, which uses the first device directly
 * if permission is already held and otherwise asks for it. When permission is granted, the field
 * values go back to the presenter, and showHost then opens the serial session.
 */
package com.server.auditor.ssh.client.terminals

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.RadioGroup
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.i.SerialParametersBinding
import com.server.auditor.ssh.client.invitation.HostPickerView
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.presenters.SerialConnectParametersPresenter
import com.server.auditor.ssh.client.repositories.SerialSettings
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The serial parameters screen: line settings for the attached USB-serial device, then a serial
 * session on it once the device may be used.
 */
class SerialConnectParametersFragment : MvpAppCompatFragment(), HostPickerView {
    /**
     * Presenter held through the moxy delegate; every click and USB event is routed to it.
     */
    private val presenter by moxyPresenter { SerialConnectParametersPresenter() }
    private var binding: SerialParametersBinding? = null
    /**
     * Set in onViewCreated before the receiver is registered, so firstDevice is only reached after
     * that.
     */
    private lateinit var usbManager: UsbManager

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> presenter.onDeviceAttached()
                // Detach is reported only when no USB device remains, so pulling one of two
                // devices keeps the screen usable.
                UsbManager.ACTION_USB_DEVICE_DETACHED ->
                    if (firstDevice() == null) presenter.onDeviceDetached()
                ACTION_USB_PERMISSION -> {
                    // A denied request, or a broadcast without a device, is ignored.
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        onPermissionGranted(device)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = SerialParametersBinding.inflate(inflater, container, false)
        this.binding = binding
        // Dropdown entries follow SerialSettings.BAUD_RATES in order, which showPosition indexes
        // into.
        binding.baudRateInput.setAdapter(
            ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, SerialSettings.BAUD_RATES)
        )
        // Names come from a resource array whose order must match SerialSettings.FLOW_CONTROLS,
        // because onPermissionGranted maps a name to a value by index.
        binding.controlFlowInput.setAdapter(
            ArrayAdapter(inflater.context, android.R.layout.simple_list_item_1, flowControlNames())
        )
        binding.connectViaSerial.setOnClickListener { presenter.onStartConnectionClicked() }
        binding.resetParameters.setOnClickListener { presenter.onResetParametersClicked() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        usbManager = requireContext().getSystemService(Context.USB_SERVICE) as UsbManager
        val filter = IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        filter.addAction(ACTION_USB_PERMISSION)
        // From API 33 the receiver is registered as not exported; the permission result still
        // arrives because showEmpty's intent names this app's package.
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            requireContext().registerReceiver(usbReceiver, filter)
        }
        // Sets the presenter's starting state from whether any device is plugged in now.
        if (firstDevice() != null) presenter.onFirstDeviceAvailable() else presenter.onNoDeviceAttached()
    }

    override fun onDestroyView() {
        // Matches the registration in onViewCreated; clearing the binding makes late permission
        // results return early in onPermissionGranted.
        requireContext().unregisterReceiver(usbReceiver)
        binding = null
        super.onDestroyView()
    }

    /**
     * Takes the first value of the system device map, which has no defined order when several
     * devices are attached.
     */
    private fun firstDevice(): UsbDevice? = usbManager.deviceList.values.firstOrNull()

    private fun flowControlNames(): Array<String> = resources.getStringArray(R.array.serial_flow_controls)

    private fun onPermissionGranted(device: UsbDevice) {
        // Nothing is sent once the view is destroyed.
        val binding = binding ?: return
        presenter.onDevicePermissionsGranted(
            device,
            binding.baudRateInput.text.toString().toIntOrNull(),
            checkedValue(binding.dataBitsSegments, SerialSettings.DATA_BITS),
            checkedValue(binding.stopBitsSegments, SerialSettings.STOP_BITS),
            checkedValue(binding.paritySegments, SerialSettings.PARITIES),
            flowControlNames().indexOf(binding.controlFlowInput.text.toString())
                .takeIf { it >= 0 }?.let { SerialSettings.FLOW_CONTROLS[it] }
        )
    }

    /** The value of the checked button (buttons in the order of the values), or null when none is checked. */
    private fun checkedValue(group: RadioGroup, values: List<Int>): Int? =
        group.indexOfChild(group.findViewById(group.checkedRadioButtonId)).takeIf { it >= 0 }?.let { values[it] }

    /**
     * A position with no child leaves the group unchanged.
     */
    private fun check(group: RadioGroup, position: Int) {
        (group.getChildAt(position) as? RadioButton)?.isChecked = true
    }

    override fun showPosition(position: Int) {
        // Position indexes BAUD_RATES and must be in range; passing false sets the text without
        // filtering the dropdown.
        binding?.baudRateInput?.setText(SerialSettings.BAUD_RATES[position].toString(), false)
    }

    override fun setSortOrder(sortOrder: Int) {
        binding?.let { check(it.dataBitsSegments, sortOrder) }
    }

    override fun setPage(page: Int) {
        binding?.let { check(it.stopBitsSegments, page) }
    }

    override fun showIndex(index: Int) {
        binding?.let { check(it.paritySegments, index) }
    }

    override fun showCount(count: Int) {
        // Count indexes the flow-control names and must be in range.
        binding?.controlFlowInput?.setText(flowControlNames()[count], false)
    }

    override fun clearSelection() {
        binding?.let {
            it.dataBitsSegments.clearCheck()
            it.stopBitsSegments.clearCheck()
            it.paritySegments.clearCheck()
        }
    }

    override fun closeDialog() {
        binding?.let {
            it.baudRateInput.dismissDropDown()
            it.controlFlowInput.dismissDropDown()
        }
    }

    override fun setEditable(isEditable: Boolean) {
        binding?.let {
            it.connectViaSerial.isEnabled = isEditable
            // The no-cable stub shows exactly when connecting is disabled.
            it.noSerialCableStub.visibility = if (isEditable) View.GONE else View.VISIBLE
        }
    }

    /** Connect: the device is used at once when it may be, else the user is asked first. */
    override fun showEmpty() {
        // Without an attached device the connect request does nothing.
        val device = firstDevice() ?: return
        if (usbManager.hasPermission(device)) {
            onPermissionGranted(device)
        } else {
            // An explicit package keeps the broadcast inside the app; FLAG_MUTABLE lets the system
            // add the device and granted extras the receiver reads.
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(requireContext().packageName)
            usbManager.requestPermission(
                device,
                PendingIntent.getBroadcast(requireContext(), 0, intent, PendingIntent.FLAG_MUTABLE)
            )
        }
    }

    override fun showHost(host: Host) {
        val connection = Connection(host.host, host.type)
        connection.alias = host.alias
        connection.serialProperties = host.serialProperties
        // This screen is popped before the session starts, so going back skips it.
        parentFragmentManager.popBackStack()
        TerminalsNavigator(requireActivity()).startSession(connection)
    }

    companion object {
        /**
         * Used both in the receiver's filter and in the permission intent, so the two must stay
         * equal.
         */
        const val ACTION_USB_PERMISSION = "com.server.auditor.ssh.client.USB_SERIAL_PERMISSION"
    }
}
