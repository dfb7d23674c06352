/*
 * Collects feedback screen options through a chained Builder, then show() opens
 * PxFeedbacksActivity with them. Bitmaps are turned into byte arrays and sent as intent extras
 * together with the user email. The form type chooses the intent action. The app hash does not
 * travel in the intent: it goes through the shared PxFeedbacksHashApp object.
 */
package br.com.solnevel.pxfeedbacks

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.toByteArray
import br.com.solnevel.pxfeedbacks.infrastructure.`object`.PxFeedbacksHashApp
import br.com.solnevel.pxfeedbacks.ui.screen.ACTION_FORM_BUGS
import br.com.solnevel.pxfeedbacks.ui.screen.ACTION_FORM_FEATURES
import br.com.solnevel.pxfeedbacks.ui.screen.PxFeedbacksActivity

/**
 * The instance keeps the builder itself, not a copy, so setter calls made after build() still
 * change what show() sends.
 */
open class PxFeedbacks(private var builder: Builder) {

    fun show() {
        builder.context.apply {
            // Bitmaps that were never set stay null and are put into the intent as null extras.
            val bitmapSuccess = builder.bitmapFeedbackSuccess?.toByteArray()
            val bitmapNoConnectionError = builder.bitmapNoConnectionError?.toByteArray()
            val bitmapServerError = builder.bitmapServerError?.toByteArray()

            // This is set before the activity starts so the screen can read it, and each later
            // show() replaces it.
            PxFeedbacksHashApp.hashApp = builder.hash

            val intent = Intent(this, PxFeedbacksActivity::class.java)
            when (builder.formType) {
                FormType.BUGS -> intent.action = ACTION_FORM_BUGS
                FormType.FEATURES -> intent.action = ACTION_FORM_FEATURES
            }
            intent.putExtra(PxFeedbacksActivity.EXTRA_BITMAP_FEEDBACK_SUCCESS, bitmapSuccess)
            intent.putExtra(PxFeedbacksActivity.EXTRA_BITMAP_NO_CONNECTION_ERROR, bitmapNoConnectionError)
            intent.putExtra(PxFeedbacksActivity.EXTRA_BITMAP_SERVER_ERROR, bitmapServerError)
            intent.putExtra(PxFeedbacksActivity.EXTRA_EMAIL, builder.userEmail)
            startActivity(intent)
        }
    }

    /**
     * Each setter returns the same builder for chaining. The defaults are the bugs form, an empty
     * hash, no email and no bitmaps.
     */
    class Builder(internal var context: Context) {
        internal var bitmapFeedbackSuccess: Bitmap? = null
        internal var bitmapNoConnectionError: Bitmap? = null
        internal var bitmapServerError: Bitmap? = null
        internal var userEmail: String? = null
        internal var showWelcomeScreen: Boolean = true
        internal var formType: FormType = FormType.BUGS
        internal var hash: String = ""

        fun setUserEmail(userEmail: String): Builder {
            this.userEmail = userEmail
            return this
        }

        fun showWelcomeScreen(show: Boolean): Builder {
            this.showWelcomeScreen = show
            return this
        }

        fun setFormType(formType: FormType): Builder {
            this.formType = formType
            return this
        }

        fun setHashIdApp(hash: String): Builder {
            this.hash = hash
            return this
        }

        fun setBitmapFeedbackSuccess(bitmap: Bitmap): Builder {
            this.bitmapFeedbackSuccess = bitmap
            return this
        }

        fun setBitmapNoConnectionError(bitmap: Bitmap): Builder {
            this.bitmapNoConnectionError = bitmap
            return this
        }

        fun setBitmapServerError(bitmap: Bitmap): Builder {
            this.bitmapServerError = bitmap
            return this
        }

        fun build(): PxFeedbacks {
            return PxFeedbacks(this)
        }
    }

}
