package com.server.auditor.ssh.client.widget.validation

import com.rengwuxian.materialedittext.MaterialEditText

/** Checks a field's text; a failed check shows the message on the field. */
class FieldValidator(private val field: MaterialEditText) {
    fun validate(errorResId: Int, predicate: (String?) -> Boolean): Boolean {
        val valid = predicate(field.text?.toString())
        field.error = if (valid) null else field.context.getString(errorResId)
        return valid
    }
}
