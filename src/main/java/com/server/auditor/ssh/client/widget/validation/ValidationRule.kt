package com.server.auditor.ssh.client.widget.validation

/** A check FieldValidator runs on a field's text, written as a class for Java callers. */
abstract class ValidationRule<T> : (T?) -> Boolean {
    abstract fun isValid(value: T?): Boolean

    override fun invoke(value: T?): Boolean = isValid(value)
}
