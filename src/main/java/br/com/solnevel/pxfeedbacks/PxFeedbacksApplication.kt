/*
 * Keeps one process-wide Application in the companion's app: init stores it there, nothing else
 * can set it, and init returns a new PxFeedbacksApplication.
 */
package br.com.solnevel.pxfeedbacks

import android.app.Application

class PxFeedbacksApplication : Application() {

    companion object {
        var app: Application? = null
            private set

        fun init(application: Application): PxFeedbacksApplication {
            val pxApplication = PxFeedbacksApplication()
            setApp(application)
            return pxApplication
        }

        private fun setApp(application: Application) {
            this.app = application
        }
    }
}
