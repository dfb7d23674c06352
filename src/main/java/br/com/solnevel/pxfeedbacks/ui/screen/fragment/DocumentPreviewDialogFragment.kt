package br.com.solnevel.pxfeedbacks.ui.screen.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isImageFile
import br.com.solnevel.pxfeedbacks.infrastructure.extensions.isVideoFile

import coil.api.load

import java.io.File

/**
 * [DocumentPreviewDialogFragment] responsável por exibir um arquivo de mídia, seja uma imagem ou um vídeo,
 * dentro de um DialogFragment.
 */
class DocumentPreviewDialogFragment : DialogFragment() {

    private var path: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            this.path = it.getString(ARGUMENT_PATH)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_document_preview_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildLayout()
    }

    /**
     * Determina o tipo de mídia do arquivo e chama o método de inicialização apropriado.
     */
    private fun buildLayout() {
        // A null path or a missing file leaves the inflated layout as it is. Only a file that is
        // neither an image nor a video dismisses the dialog.
        path?.let {
            val file = File(it)

            if (file.exists()) {
                when {
                    file.isImageFile() -> buildLayoutImageView(file)
                    file.isVideoFile() -> buildLayoutVideoView(file)
                    else -> dismiss()
                }
            }
        }
    }

    /**
     * Inicia o VideoView para reproduzir um vídeo a partir do arquivo fornecido.
     *
     * @param file O arquivo de vídeo a ser reproduzido.
     */
    private fun buildLayoutVideoView(file: File) {
        requireView().findViewById<ImageView>(R.id.image_preview).isGone = true
        requireView().findViewById<VideoView>(R.id.video_preview).isVisible = true

        // The video URI has to be set before start(), otherwise there is nothing to play.
        requireView().findViewById<VideoView>(R.id.video_preview).setVideoURI(Uri.fromFile(file))
        requireView().findViewById<VideoView>(R.id.video_preview).start()
    }

    /**
     * Usa o Coil para carregar e exibir a imagem em um [ImageView],
     * redimensionando-a para caber nos limites do view para otimizar o uso de memória.
     *
     * @param file O arquivo de imagem a ser carregado.
     */
    private fun buildLayoutImageView(file: File) {
        requireView().findViewById<ImageView>(R.id.image_preview).isVisible = true
        requireView().findViewById<VideoView>(R.id.video_preview).isGone = true

        // These are layout params, not measured sizes. A value of 0 makes loadImage return null.
        val width = requireView().findViewById<ImageView>(R.id.image_preview).layoutParams.width
        val height = requireView().findViewById<ImageView>(R.id.image_preview).layoutParams.height
        val imageResized = loadImage(file, width, height)

        requireView().findViewById<ImageView>(R.id.image_preview).load(imageResized) {
            crossfade(true)
        }
    }

    /**
     * Abre este [DocumentPreviewDialogFragment] como um diálogo.
     *
     * @param fragmentManager O [FragmentManager] que será usado para exibir o diálogo.
     */
    fun openDialog(fragmentManager: FragmentManager) {
        // This tag is the name the FragmentManager stores the dialog under.
        show(fragmentManager, "TAG_DIALOG")
    }

    /**
     * Carrega uma imagem de um [File] e a redimensiona para se ajustar às dimensões de destino, otimizando o uso de memória.
     *
     * @param imageFile O arquivo da imagem a ser carregada.
     * @param destWidth A largura de destino para a imagem.
     * @param destHeight A altura de destino para a imagem.
     * @return O [Bitmap] redimensionado, ou null se as dimensões de destino forem zero.
     */
    private fun loadImage(imageFile: File, destWidth: Int, destHeight: Int): Bitmap? {
        if (destWidth == 0 || destHeight == 0) return null

        val options = BitmapFactory.Options().apply {
            // The first pass only reads outWidth/outHeight without allocating pixels.
            // calculateInSampleSize needs these sizes before the real decode.
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(imageFile.absolutePath, options)

        options.apply {
            // This must be reset, or the second decode would also return no bitmap.
            inJustDecodeBounds = false
            inSampleSize = calculateInSampleSize(this, destWidth, destHeight)
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which halves memory.
            inPreferredConfig = Bitmap.Config.RGB_565
        }

        return BitmapFactory.decodeFile(imageFile.absolutePath, options)
    }

    /**
     * Calcula um [BitmapFactory.Options.inSampleSize] com base na largura e altura de destino.
     *
     * @param options As opções da imagem, com as dimensões originais já lidas.
     * @param destWidth A largura de destino.
     * @param destHeight A altura de destino.
     * @return O valor do `inSampleSize`.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        destWidth: Int,
        destHeight: Int
    ): Int {
        // Dimensões originais da imagem
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        // 1 means full size. An image no larger than the target in both sides is decoded unscaled.
        var inSampleSize = 1

        // Example: a 4000x3000 image with a 1000x750 target gives halves of 2000x1500. The loop
        // goes 1→2 (2000≥1000, 1500≥750), then 2→4 (1000≥1000, 750≥750), then stops at 500<1000.
        // The result is 4, which decodes to 1000x750.
        if (height > destHeight || width > destWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calcula o maior valor de inSampleSize que é uma potência de 2 e mantém o
            // tamanho resultante maior que as dimensões solicitadas.
            while (halfHeight / inSampleSize >= destHeight && halfWidth / inSampleSize >= destWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    companion object {
        const val ARGUMENT_PATH = "ARGUMENT_PATH"

        /**
         * Cria uma nova instância do [DocumentPreviewDialogFragment] para o arquivo no caminho informado.
         */
        fun newInstance(path: String): DocumentPreviewDialogFragment {
            // The path goes into arguments rather than a field, so onCreate can read it back when
            // the fragment is recreated.
            return DocumentPreviewDialogFragment().apply {
                val bundle = Bundle()
                bundle.putString(ARGUMENT_PATH, path)
                this.arguments = bundle
            }
        }
    }
}
