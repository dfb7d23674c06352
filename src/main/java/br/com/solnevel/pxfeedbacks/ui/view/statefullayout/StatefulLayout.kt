package br.com.solnevel.pxfeedbacks.ui.view.statefullayout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.util.NetworkUtil

/**
 * Shows one view per State and keeps every other state view GONE. The single child declared in XML
 * becomes the CONTENT view.
 */
open class StatefulLayout @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val stateViews = HashMap<State, View>()

    /**
     * Gets the current [State] of the StatefulLayout
     *
     * @return The current [State] of the StatefulLayout
     */
    /**
     * Sets the currently visible [State] for the StatefulLayout
     *
     * @param state the desired [State]
     */
    var state = State.CONTENT
        set(state) {
            // Only states registered through setStateView can be shown. Before onSetupContentState
            // runs, that means only views set by hand.
            if (!stateViews.keys.contains(state)) {
                throw IllegalStateException(
                    "Cannot switch to state "
                            + state
                            + ". This state was not defined."
                )
            }

            // Assigning the current state again is skipped unless setStateView ran since the last
            // switch. In that case the replaced view, left GONE, must be shown.
            if (state == field && !dirtyFlag) {
                return
            }

            // Get the current state's view and hide it
            val stateView = stateViews[field]
            // This is null when the old state has no view yet, e.g. the default CONTENT before
            // setup.
            if (stateView != null) {
                stateView.visibility = View.GONE
            }

            field = state
            // Get the new state's view and show it
            var newStateView: View? = stateViews[field]
            if (newStateView != null) {
                newStateView.visibility = View.VISIBLE
            }

            // Notify any listener that the state has changed
            if (onStateChangeListener != null) {
                // The listener also fires when the same state is re-applied after a view change.
                onStateChangeListener!!.onStateChange(state)
            }
            // Cleared only after a switch has completed.
            dirtyFlag = false
        }

    private var onStateChangeListener: OnStateChangeListener? = null
    private var initialized = false

    //used to indicate a view was added.
    private var dirtyFlag = false

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Setup runs once. onSetupContentState sets initialized only at its end.
        if (!initialized) {
            onSetupContentState()
        }
    }

    /**
     * Setup the layout setting up the different states from the layouts
     */
    protected open fun onSetupContentState() {
        // Views registered before inflation finished are already children. The XML must add
        // exactly one more, e.g. 2 registered plus 1 content gives 3 children.
        if (childCount != stateViews.size + 1) {
            //+1 is the content state, one single child
            throw IllegalStateException("Invalid child count. StatefulLayout must have exactly one child.")
        }

        // Register the content state
        val contentView = getChildAt(stateViews.size)
        // Detached first so setStateView, which adds only parentless views, re-adds it at the end.
        removeView(contentView)
        setStateView(State.CONTENT, contentView)

        // Create and add the loading state view
        val inflater = LayoutInflater.from(context)

        // Inflated without a root, so the view has no parent and setStateView attaches it. This
        // replaces any LOADING view set earlier.
        var loadView = inflater.inflate(R.layout.default_state_loading, null)
        setStateView(State.LOADING, loadView)

        loadView =
            inflater.inflate(R.layout.layout_no_connection, null)
        setStateView(State.OFFLINE, loadView)

        loadView =
            inflater.inflate(R.layout.layout_server_error, null)
        setStateView(State.ERROR, loadView)

        loadView =
            inflater.inflate(R.layout.default_state_empty, null)
        setStateView(State.EMPTY, loadView)

        // Set to content state and mark this as initialized
        state = State.CONTENT
        // The CONTENT assignment above went through although the field was already CONTENT,
        // because setStateView left dirtyFlag true.
        initialized = true
    }

    /**
     * Sets the view for the given [State]. If a view was already set for this
     * state, it is replaced.
     *
     * @param state the [State] to set the view for
     * @param view  the view representing the specified [State]
     */
    fun setStateView(state: State, view: View) {
        // Remove the previous state view from the hierarchy if it exists
        if (stateViews.containsKey(state)) {
            removeView(stateViews[state])
        }

        // The new view stays GONE, even for the current state, until state is assigned again.
        stateViews[state] = view

        // Add the new state view to the hierarchy
        if (view.parent == null) {
            addView(view)
        }

        // Hide all views initially
        view.visibility = View.GONE

        // Mark as dirty
        dirtyFlag = true
    }

    /**
     * Sets the [OnStateChangeListener]. The listener is invoked every time the
     * [.setState] is called.
     *
     * @param listener the desired [OnStateChangeListener]
     */
    fun setOnStateChangeListener(listener: OnStateChangeListener) {
        // Only one listener is kept; a later call replaces it.
        this.onStateChangeListener = listener
    }

    /**
     * Fetch the view for a specified state.
     *
     * @param state the state for which the view will be returned
     * @return the view associated with the specified state
     */
    fun getStateView(state: State): View {
        // Throws rather than returning null for a state with no view.
        return stateViews[state] ?: throw IllegalStateException("Cannot find state $state.")
    }

    /**
     * Sets the loading view
     *
     * @param view
     */
    fun setLoadView(view: View) {
        setStateView(State.LOADING, view)
    }

    fun setOfflineView(view: View) {
        setStateView(State.OFFLINE, view)
    }

    fun setErrorView(view: View) {
        setStateView(State.ERROR, view)
    }

    fun setEmptyView(view: View) {
        setStateView(State.EMPTY, view)
    }

    fun getEmptyView() = getStateView(State.EMPTY)

    fun getLoadView() = getStateView(State.LOADING)

    fun getErrorView() = getStateView(State.ERROR)

    fun getOfflineView() = getStateView(State.OFFLINE)

    fun setEmptyText(emptyText: CharSequence) {
        // Searches all state views. A descendant with this id must exist, otherwise this fails.
        findViewById<TextView>(R.id.label_empty_state).text = emptyText
    }

    fun setEmptyText(@StringRes emptyText: Int) {
        setEmptyText(resources.getString(emptyText))
    }

    fun setLoadingText(loadingText: CharSequence) {
        findViewById<TextView>(R.id.label_loading_state).text = (loadingText)
    }

    fun setLoadingText(@StringRes loadingText: Int) {
        setLoadingText(resources.getString(loadingText))
    }

    fun setErrorText(errorText: CharSequence) {
        findViewById<TextView>(R.id.label_error_message).text = errorText
    }

    fun setErrorText(@StringRes errorText: Int) {
        setErrorText(resources.getString(errorText))
    }

    fun setOfflineImageDrawable(drawable: Drawable?) {
        // A null drawable hides the image instead of showing it empty.
        findViewById<ImageView>(R.id.image_offline).visibility = if (drawable != null) VISIBLE else GONE
        findViewById<ImageView>(R.id.image_offline).setImageDrawable(drawable)
    }

    fun setOfflineImageBitmap(bitmap: Bitmap?) {
        // A null bitmap hides the image.
        findViewById<ImageView>(R.id.image_offline).visibility = if (bitmap != null) VISIBLE else GONE
        findViewById<ImageView>(R.id.image_offline).setImageBitmap(bitmap)
    }

    fun setOfflineImageResource(@DrawableRes drawableRes: Int) {
        setOfflineImageDrawable(AppCompatResources.getDrawable(context, drawableRes))
    }

    fun setEmptyImageResource(@DrawableRes drawableRes: Int) {
        setEmptyImageDrawable(AppCompatResources.getDrawable(context, drawableRes))
    }

    fun setEmptyImageDrawable(drawable: Drawable?) {
    }

    fun setErrorImageDrawable(drawable: Drawable?) {
        findViewById<ImageView>(R.id.image_error).visibility = if (drawable != null) VISIBLE else GONE
        findViewById<ImageView>(R.id.image_error).setImageDrawable(drawable)
    }

    fun setErrorImageResource(@DrawableRes drawableRes: Int) {
        setErrorImageDrawable(AppCompatResources.getDrawable(context, drawableRes))
    }

    fun setErrorImageBitmap(bitmap: Bitmap?) {
        findViewById<ImageView>(R.id.image_error).visibility = if (bitmap != null) VISIBLE else GONE
        findViewById<ImageView>(R.id.image_error).setImageBitmap(bitmap)
    }

    /**
     * Only apply the CTA if the device is online.
     *
     * @param listener
     */
    fun setOfflineRetryOnClickListener(listener: View.OnClickListener) {
        // Wraps the listener so taps while no network is available are dropped without feedback.
        findViewById<Button>(R.id.button_offline_try_again).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    listener.onClick(view)
                }
            }
        })
    }

    fun setErrorRetryOnClickListener(listener: View.OnClickListener) {
        findViewById<Button>(R.id.button_error_try_again).setOnClickListener(listener)
    }

    /**
     * The error button calls the listener directly. The offline button calls it only when a
     * network is available.
     */
    fun setRetryOnClickListener(listener: View.OnClickListener) {
        setErrorRetryOnClickListener(listener)
        setOfflineRetryOnClickListener(listener)
    }

    /**
     * CONTENT is the view taken from XML. The others get default layouts during setup.
     */
    enum class State {
        CONTENT,
        /**
         * Indicates the content is loading.
         */
        LOADING,
        /**
         * Occurs when there is any problem with the connection.
         */
        OFFLINE,
        /**
         * Occurs when there is a problem with the server.
         */
        ERROR,
        EMPTY
    }

    /**
     * Listener called when the state changes (e.g. switching from content to
     * loading state)
     */
    interface OnStateChangeListener {
        /**
         * Called when a state changes.
         *
         * @param state the state which the layout is changing to
         */
        fun onStateChange(state: State)
    }
}
