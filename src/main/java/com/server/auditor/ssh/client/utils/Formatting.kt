package com.server.auditor.ssh.client.utils

/** A wait in seconds as minutes and seconds, e.g. 125 as "02:05". */
fun Int.formatAsMmSs(): String = String.format("%02d:%02d", this / 60, this % 60)

/** Makes a `when` over a sealed type an expression, so a missing branch fails to compile. */
val <T> T.exhaustive: T
    get() = this
