/*
 * Lists attached files as rows inflated into a LinearLayout, with an add-file link that asks the
 * form listener to open file options. Each row has a delete icon and a preview icon. A tap on
 * either icon plays a short zoom-out then zoom-in before it acts. Delete asks for confirmation
 * first, then removes the file from the same list that bind received and asks the attach listener
 * to update the holder.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.showDialog
import br.com.solnevel.pxfeedbacks.ui.extension.inflate
import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FileAttachListener
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.FormAdapterListener

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.io.File

internal class FileAttachViewHolder(
    val view: View,
    val listener: FormAdapterListener?,
    val adapterListener: FileAttachListener?
) : BaseViewHolder<MutableList<AttachmentFile>>(view) {

    override fun bind(item: MutableList<AttachmentFile>) {
        // Rows are cleared first, so that binding again after a removal rebuilds the list instead
        // of appending duplicates.
        view.findViewById<LinearLayout>(R.id.rows).removeAllViews()
        item.forEach { file: AttachmentFile ->
            view.findViewById<LinearLayout>(R.id.rows).inflate(R.layout.item_file_row) { itemView: LinearLayout ->
                itemView.setBackgroundColor(
                    view.resources.getColor(R.color.pxfeedback_color_background_answer)
                )

                itemView.findViewById<TextView>(R.id.text_file_name).text = file.displayName

                itemView.findViewById<TextView>(R.id.text_file_name)
                    .setTextColor(view.context.resources.getColor(R.color.pxfeedback_color_text_answer))

                itemView.findViewById<ImageView>(R.id.image_delete).setOnClickListener {
                    startImageAnimation(it) {
                        showRemoveFileDialog(it, item, file)
                    }
                }

                itemView.findViewById<ImageView>(R.id.image_visibility).setOnClickListener {
                    startImageAnimation(it) {
                        openFilePreview(file.file!!)
                    }
                }
            }
        }

        view.findViewById<TextView>(R.id.text_add_file).setOnClickListener {
            listener?.openBottomSheetFileOptions()
        }
    }

    internal fun openFilePreview(file: File) {
        adapterListener?.openDocumentPreviewViewHolder(file)
    }

    /**
     * Here view is the tapped icon and is used only for its context. On confirm, the file is
     * removed from the caller's own list before the update request, so the next bind no longer
     * shows it. Cancelling changes nothing.
     */
    internal fun showRemoveFileDialog(
        view: View,
        list: MutableList<AttachmentFile>,
        attachmentFile: AttachmentFile
    ) {
        view.context.apply {
            showDialog(
                title = getString(R.string.pxfeedbacks_title_delete_file_attachment),
                message = getString(R.string.pxfeedbacks_message_confirm_file_attachment),
                okText = getString(R.string.pxfeedbacks_action_remove_file_attachment),
                cancelText = getString((R.string.pxfeedbacks_action_cancel_file_attachment)),
                onOk = {
                    list.remove(attachmentFile)

                    adapterListener?.updateViewFileAttachViewHolder()
                }
            )
        }
    }

    /**
     * Runs a 150 ms zoom-out, then starts a 150 ms zoom-in from its end callback, so about 300 ms
     * pass before onEndAnimation runs. With null, only the animation plays.
     */
    internal fun startImageAnimation(view: View, onEndAnimation: (() -> Unit)? = null) {
        YoYo.with(Techniques.ZoomOut)
            .duration(150)
            .onEnd {
                YoYo.with(Techniques.ZoomIn)
                    .duration(150)
                    .onEnd { onEndAnimation?.invoke() }
                    .playOn(view)
            }.playOn(view)
    }
}
