/*
 * Shows the secret from the arguments as text and as a QR code, copies it on request, and then
 * moves to the code screen with the "token" argument. Missing arguments become empty strings. This
 * screen has no presenter: all wiring happens in onViewCreated.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

/**
 * The TOTP secret the server issued, as a QR code and as text to copy into an authenticator app;
 * then the app's code enables two-factor.
 */
class TwoFactorCopyCode : Fragment(R.layout.totp_2fa_copy_code_layout) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val secret = args.getString("providerCode") ?: ""
        val issuer = args.getString("issuer") ?: ""
        val email = args.getString("email") ?: ""
        bindActionBar(R.string.totp_2fa_copy_code_title) { navigateUpOrFinish(findNavController().popBackStack()) }
        view.findViewById<TextView>(ViewIds.totp_2fa_copy_code_description).text =
            getString(R.string.totp_2fa_copy_code_description, issuer, email)
        view.findViewById<TextView>(ViewIds.totp_2fa_code_field).text = secret
        val address = "otpauth://totp/" + Uri.encode("$issuer:$email") + "?secret=$secret&issuer=" + Uri.encode(issuer)
        view.findViewById<ImageView>(ViewIds.qr_code_image_view).setImageBitmap(qrCode(address))
        view.findViewById<View>(ViewIds.copy_button).setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is the issuer; only the secret is copied.
            clipboard.setPrimaryClip(ClipData.newPlainText(issuer, secret))
            Toast.makeText(requireContext(), R.string.totp_2fa_code_copied, Toast.LENGTH_SHORT).show()
        }
        view.findViewById<View>(ViewIds.confirm_button).setOnClickListener {
            // Only the token moves on; the secret is not passed to the next screen.
            findNavController().navigate(TwoFactorCopyCodeDirections
                .actionTwoFactorCopyCodeToTwoFactorEnableTOTP(args.getString("token") ?: ""))
        }
    }

    private fun qrCode(content: String): Bitmap {
        // QRCodeWriter can return a matrix larger than 256 on a side when the code needs more
        // room, so the bitmap takes the matrix's own size.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 256, 256)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.RGB_565)
        // Each matrix cell becomes one pixel, set one at a time: black for a set bit, white
        // otherwise.
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }
}
