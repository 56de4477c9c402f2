package com.server.auditor.ssh.client.debug

import moxy.MvpView

/** The debug screen as its presenter drives it. */
interface DebugPanelView : MvpView {
    fun initViews()

    fun setWasSharedFlag(wasShared: Boolean)
}
