/*
 * Hosts the feedback flow. It reads optional image byte arrays and an email from the launching
 * intent, picks the form type from the intent action, and shows FormReportFragment in the
 * container. When that fragment reports success through FeedbackSuccessListener, the activity
 * swaps in FeedbackSuccessFragment with the success image.
 */
package br.com.solnevel.pxfeedbacks.ui.screen

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.constants.Constants
import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.replaceFragment
import br.com.solnevel.pxfeedbacks.ui.screen.fragment.FeedbackSuccessFragment
import br.com.solnevel.pxfeedbacks.ui.screen.fragment.FormReportFragment
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FeedbackSuccessListener

class PxFeedbacksActivity : AppCompatActivity(), FeedbackSuccessListener {

    /**
     * Image bytes keyed by Constants codes, passed on to the fragments.
     */
    private val hashMapByteArray: HashMap<Int, ByteArray> = hashMapOf()
    private var userEmail: String? = ""
    private lateinit var formType: FormType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_px_feedbacks)

        // Each image is stored only if its extra is present, so a missing extra leaves no entry in
        // the map.
        intent.getByteArrayExtra(EXTRA_BITMAP_FEEDBACK_SUCCESS)?.let { bitmapByteArray ->
            hashMapByteArray[Constants.FEEDBACK_SUCCESS] = bitmapByteArray
        }
        intent.getByteArrayExtra(EXTRA_BITMAP_NO_CONNECTION_ERROR)?.let { bitmapByteArray ->
            hashMapByteArray[Constants.NO_CONNECTION_ERROR] = bitmapByteArray
        }
        intent.getByteArrayExtra(EXTRA_BITMAP_SERVER_ERROR)?.let { bitmapByteArray ->
            hashMapByteArray[Constants.SERVER_ERROR] = bitmapByteArray
        }
        // Becomes null if the extra is absent, which replaces the empty default.
        userEmail = intent.getStringExtra(EXTRA_EMAIL)

        // formType is set only for these two actions, and onSuccessFeedback reads it, so it relies
        // on one of them.
        when (intent.action) {
            ACTION_FORM_FEATURES -> {
                formType = FormType.FEATURES
                openFragmentFormFeatures()
            }
            ACTION_FORM_BUGS -> {
                formType = FormType.BUGS
                openFragmentFormBugs()
            }
        }
    }


    private fun openFragmentFormFeatures() {
        replaceFragment(
            supportFragmentManager,
            FormReportFragment.newInstance(FormType.FEATURES, userEmail, hashMapByteArray),
            R.id.container
        )
    }

    private fun openFragmentFormBugs() {
        replaceFragment(
            supportFragmentManager,
            FormReportFragment.newInstance(FormType.BUGS, userEmail, hashMapByteArray),
            R.id.container
        )
    }

    companion object {
        /**
         * Extra keys that callers use to fill the launching intent.
         */
        const val EXTRA_EMAIL = "EXTRA_EMAIL"
        const val EXTRA_BITMAP_FEEDBACK_SUCCESS = "EXTRA_BITMAP_FEEDBACK_SUCCESS"
        const val EXTRA_BITMAP_NO_CONNECTION_ERROR = "EXTRA_BITMAP_NO_CONNECTION_ERROR"
        const val EXTRA_BITMAP_SERVER_ERROR = "EXTRA_BITMAP_SERVER_ERROR"
    }

    /**
     * Passes null as the image when no success bytes were given.
     */
    override fun onSuccessFeedback() {
        replaceFragment(
            supportFragmentManager,
            FeedbackSuccessFragment.newInstance(
                formType,
                hashMapByteArray[Constants.FEEDBACK_SUCCESS]
            ),
            R.id.container
        )
    }
}
