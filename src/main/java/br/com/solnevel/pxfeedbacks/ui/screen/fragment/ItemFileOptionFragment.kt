/*
 * Bottom sheet that lets the user attach a camera photo, an image or video from the gallery, or
 * any file, and hands the result to its target fragment as an AttachmentFile. Each button first
 * asks for camera or storage permissions. Once they are granted, either at once or later through
 * onRequestPermissionsResult, it launches the camera or a content chooser under the same request
 * code, and onActivityResult routes the returned data by that code. Picked content is written into
 * a temp file while the calling thread blocks. Images are decoded and re-encoded; everything else
 * is stream-copied. The target fragment must implement ItemFileOptionListener, and the listener is
 * dropped on dismiss, so later results reach nobody.
 */
package br.com.solnevel.pxfeedbacks.ui.screen.fragment

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues.TAG
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.constants.Constants
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.checkAndRequestPermission
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.getFileNameMetaData
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.getInputStreamFromUri
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isImageFile
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isVideoFile
import br.com.solnevel.pxfeedbacks.infrastructure.util.FileUtil
import br.com.solnevel.pxfeedbacks.infrastructure.util.ImageUtil
import br.com.solnevel.pxfeedbacks.ui.model.AttachmentFile
import br.com.solnevel.pxfeedbacks.ui.screen.interfaces.ItemFileOptionListener
import br.com.solnevel.pxfeedbacks.ui.view.TextWithIconView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ItemFileOptionFragment : BottomSheetDialogFragment() {

    /**
     * Stays null when the fragment was built without arguments. It only affects the gallery
     * chooser, where it is passed to FileUtil.imageOrVideoMimeTypes.
     */
    private var acceptMimeTypes: ArrayList<String>? = null
    private var listener: ItemFileOptionListener? = null
    /**
     * Set by openCamera and read back in onActivityResult, so it must survive from launching the
     * camera until its result arrives.
     */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the list that newInstance stored. Arguments are restored by the framework
        // when the fragment is recreated.
        arguments?.let {
            acceptMimeTypes = it.getStringArrayList(ARGUMENT_ACCEPT_MIME_TYPES)
        }
        // The target fragment has to be set before the sheet is shown; one that does not implement
        // the listener makes onCreate throw with a readable message.
        listener = try {
            targetFragment as ItemFileOptionListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$targetFragment must implement ${ItemFileOptionListener::class.java.simpleName}"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_item_file_option, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextWithIconView>(R.id.button_take_photo).setOnClickListener {
            onTakePhotoClicked()
        }

        requireView().findViewById<TextWithIconView>(R.id.button_choose_gallery).setOnClickListener {
            onOpenGalleryClicked()
        }

        requireView().findViewById<TextWithIconView>(R.id.button_choose_file).setOnClickListener {
            onChooseFileClicked()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the listener turns every later addAttachmentFile call into a no-op through the
        // safe calls in onActivityResult.
        listener = null
    }

    private fun onChooseFileClicked() {
        requestStoragePermissions(Constants.REQUEST_CODE_CHOOSE_FILE)
    }

    private fun onOpenGalleryClicked() {
        requestStoragePermissions(Constants.REQUEST_CODE_OPEN_GALLERY)
    }

    private fun onTakePhotoClicked() {
        requestCameraPermissions(Constants.REQUEST_CODE_CAMERA)
    }

    private fun requestCameraPermissions(requestCode: Int) {
        // The lambda runs only when checkAndRequestPermission takes its granted path. Otherwise
        // the flow continues in onRequestPermissionsResult under the same request code.
        checkAndRequestPermission(
            mutableListOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            requestCode
        ) {
            openCamera()
        }
    }

    private fun requestStoragePermissions(requestCode: Int){
        checkAndRequestPermission(
            mutableListOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            requestCode
        ) {
            // The request code is passed on, so showFileChooser can tell a gallery pick from a
            // plain file pick.
            showFileChooser(requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first entry of grantResults is checked, so the outcome depends on the first
        // permission in the requested list. An empty array, as on a cancelled request, dismisses
        // the sheet.
        if(grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
            // 1 = take photo, otherwise a file or gallery pick
            if(requestCode == Constants.REQUEST_CODE_CAMERA){
                openCamera()
            } else {
                showFileChooser(requestCode)
            }
        } else {
            dismiss()
        }
    }

    private fun openCamera() {
        // The camera app writes the photo into a temp file that it reaches through the FileProvider.
        val file = FileUtil.createTempFile(requireActivity()).also { photoFile = it }
        // The authority is the package name plus a fixed suffix. FileProvider.getUriForFile throws
        // if no provider with that authority covers the temp file's directory.
        val uri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".pxfeedbacks.fileprovider", file)
        // The write-grant flag lets the camera app write into the content URI that is passed as
        // EXTRA_OUTPUT.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), Constants.REQUEST_CODE_CAMERA)
    }

    private fun showFileChooser(typeRequestCode: Int) {
        val intent = Intent().apply {
            action = Intent.ACTION_GET_CONTENT
            type = "*/*"
            // 3 = gallery: restrict to image/video types
            if (typeRequestCode == Constants.REQUEST_CODE_OPEN_GALLERY)
                putExtra(Intent.EXTRA_MIME_TYPES, FileUtil.imageOrVideoMimeTypes(acceptMimeTypes))
            // CATEGORY_OPENABLE limits results to URIs that can be opened as streams, which
            // processFileUpload relies on.
            addCategory(Intent.CATEGORY_OPENABLE)
        }

        try {
            startActivityForResult(
                Intent.createChooser(intent, ""),
                typeRequestCode
            )
        } catch (ex: ActivityNotFoundException) {
            // When no activity can handle the chooser, only a short toast is shown and the sheet
            // stays open.
            Toast.makeText(activity, "Por favor, instale um gerenciador de arquivos.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any cancelled or failed result closes the sheet. An OK result with a request code not
        // listed below is ignored and leaves it open.
        if(resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // take photo
                Constants.REQUEST_CODE_CAMERA -> {
                    // If photoFile is null, nothing is added, but the sheet is still dismissed.
                    photoFile?.let { listener?.addAttachmentFile(AttachmentFile(file = it)) }
                    dismiss()
                }
                // choose file
                Constants.REQUEST_CODE_CHOOSE_FILE -> {
                    if (data != null) {
                        // A missing intent or an intent without a data URI leaves the sheet open
                        // and adds nothing.
                        data.data?.let { fileUri ->
                            Log.i(TAG, "Uri: $fileUri")
                            // processFileUpload blocks this thread until the content has been
                            // copied into a temp file.
                            val fileAttached: AttachmentFile = processFileUpload(fileUri)
                            listener?.addAttachmentFile(fileAttached)
                            dismiss()
                        }
                    }
                }
                // choose from gallery
                Constants.REQUEST_CODE_OPEN_GALLERY -> {
                    if (data != null) {
                        data.data?.let { fileUri ->
                            Log.i(TAG, "Uri: $fileUri")
                            val fileAttached: AttachmentFile = processFileUpload(fileUri)
                            listener?.addAttachmentFile(fileAttached)
                            dismiss()
                        }
                    }
                }
            }
        } else {
            dismiss()
        }
    }

    private fun processFileUpload(uri: Uri): AttachmentFile {
        val fileName = requireActivity().getFileNameMetaData(uri)
        System.out.print(uri.toString())
        System.out.print(fileName)
        // The extension comes from the display name, so the temp file carries the same suffix as
        // the picked content.
        val fileExtension = FileUtil.getFileExtension(fileName)
        val file = FileUtil.createTempFile(requireActivity(), fileExtension)
        return AttachmentFile(
            file = when {
                file.isImageFile() -> {
                    processImageFile(file, requireActivity(), uri)
                }
                file.isVideoFile() -> {
                    processVideoFile(file, requireActivity(), uri)
                }
                else -> {
                    processOthersFile(file, requireActivity(), uri)
                }
            }
        )
    }

    private fun processOthersFile(
        currentFile: File,
        activity: FragmentActivity,
        uri: Uri
    ): File {
        // A null stream fails at the !! below with a NullPointerException.
        val inputStream = activity.getInputStreamFromUri(uri)
        var file: File = currentFile
        // The copy into currentFile finishes before this method returns the File that was passed in.
        runBlocking {
            // The returned value is whatever convertInputStreamToFile yields, not necessarily
            // currentFile.
            file = FileUtil.convertInputStreamToFile(inputStream!!, currentFile)
        }
        return file
    }

    private fun processVideoFile(
        currentFile: File,
        activity: FragmentActivity,
        uri: Uri
    ): File {
        // Videos get no special handling and are copied byte for byte like any other file.
        return processOthersFile(currentFile, activity, uri)
    }

    /**
     * Images are decoded into a bitmap and re-encoded into the temp file rather than copied. The
     * temp file is returned once that work on Dispatchers.IO has finished; it stays empty when the
     * content is not a decodable image.
     */
    private fun processImageFile(
        currentFile: File,
        activity: FragmentActivity,
        uri: Uri
    ): File {
        val parcelFileDescriptor =
            ImageUtil.getParcelFileDescriptor(activity, uri)
        // runBlocking holds the calling thread while the decode and encode run on Dispatchers.IO.
        // The value produced inside is discarded in favour of currentFile.
        runBlocking {
            withContext<File>(Dispatchers.IO) {
                val bitmap = ImageUtil.getBitmapFromUri(parcelFileDescriptor) ?: return@withContext currentFile
                return@withContext FileUtil.convertBitmapToFile(bitmap, currentFile)
            }
        }
        return currentFile
    }

    companion object {
        const val ARGUMENT_ACCEPT_MIME_TYPES = "ARGUMENT_ACCEPT_MIME_TYPES"

        /**
         * Pair with setting a target fragment that implements ItemFileOptionListener, since
         * onCreate requires one.
         */
        fun newInstance(acceptMimeTypes: ArrayList<String>) =
            ItemFileOptionFragment().apply {
                arguments = Bundle().apply {
                    putStringArrayList(ARGUMENT_ACCEPT_MIME_TYPES, acceptMimeTypes)
                }
            }
    }

}
