/*
 * Base activity that gives subclasses a coroutine scope tied to the lifecycle, a lazily fetched
 * PlaylistManager from the application, and helpers for fragment transactions, required intent
 * extras and dialogs. Coroutines launched on this scope run on the main dispatcher and are
 * cancelled in onDestroy.
 */
package com.galvinia.app.ui.activity

import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver
import br.com.solnevel.playcast.manager.PlaylistManager
import com.galvinia.app.GalviNiaApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import java.util.ArrayList

open class BaseActivity: AppCompatActivity(), CoroutineScope, LifecycleObserver {
    val playlistManager: PlaylistManager by lazy {
        GalviNiaApplication.getPlaylistManager()
    }

    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh Job on each creation means this instance's scope starts uncancelled; coroutines
        // launched before onCreate stay on the initial job.
        job = Job()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    fun replaceFragment(fragment: Fragment, container: Int, tag: String = "") {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(container, fragment, tag)
        val beforeFragment = supportFragmentManager.findFragmentById(container)
        // Only a replacement goes on the back stack, so pressing back never pops the first
        // fragment and leaves the container empty.
        if (beforeFragment != null) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    fun popStackAndReplaceFragment(fragment: Fragment, container: Int, tag: String = "") {
        val beforeFragment = supportFragmentManager.findFragmentById(container)
        // Skips when the shown fragment already has the same class, so the screen is not rebuilt;
        // an empty container gives null here and proceeds.
        if (beforeFragment?.javaClass == fragment.javaClass) {
            return
        }
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, making the new fragment the
        // root.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(container, fragment, tag).commit()
    }

    fun <T: Parcelable> requireParcelableExtra(param: String): T {
        // Throws when the intent or the extra is missing, so callers never get null.
        return intent?.getParcelableExtra(param) ?: throw IllegalStateException("Can't start without $param param")
    }

    fun <T: Parcelable> requireParcelableArrayListExtra(param: String): ArrayList<T> {
        return intent?.getParcelableArrayListExtra(param) ?: throw IllegalStateException("Can't start without $param param")
    }

    fun showDialogFragment(dialog: DialogFragment) {
        dialog.show(supportFragmentManager.beginTransaction(), null)
    }
}
