package br.com.solnevel.pxfeedbacks.ui.view.statefullayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * StatefulLayout that chooses between CONTENT and EMPTY from its RecyclerView's adapter.
 */
class RecyclerStatefulLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StatefulLayout(context, attrs, defStyleAttr) {

    var recyclerView: RecyclerView? = null

    /**
     * Shows the content of your layout if the internal content RecyclerView returns a non-zero count.
     * If it does return zero, we'll display the EMPTY state instead
     */
    fun showContent() {
        // Fails fast with IllegalStateException when recyclerView was never assigned.
        val recycler = recyclerView ?: throw IllegalStateException(
            "RecyclerView must not be null. Please " +
                    "make sure it has been set prior calling this method")
        // A missing adapter counts as CONTENT; only an attached adapter reporting 0 items gives
        // EMPTY. For example, 0 items gives EMPTY, while 3 items or no adapter gives CONTENT.
        val newState: State = if (recycler.adapter != null && recycler.adapter!!.itemCount == 0) {
            State.EMPTY
        } else {
            State.CONTENT
        }
        state = newState
    }

    /**
     * Loading state
     */
    fun showLoading() {
        state = State.LOADING
    }

    /**
     * Error state
     */
    fun showError() {
        state = State.ERROR
    }

    /**
     * Offline state
     */
    fun showOffline() {
        state = State.OFFLINE
    }

    /**
     * Empty state
     */
    fun showEmpty() {
        state = State.EMPTY
    }

    /**
     * Set a loading view
     *
     * @param view the custom loading view
     */
    fun loadingView(view: View) {
        setLoadView(view)
    }

    /**
     * Set a empty view
     *
     * @param view the custom empty view
     */
    fun emptyView(view: View) {
        setEmptyView(view)
    }

}
