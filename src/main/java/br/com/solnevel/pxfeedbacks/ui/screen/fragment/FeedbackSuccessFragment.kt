package br.com.solnevel.pxfeedbacks.ui.screen.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import br.com.solnevel.pxfeedbacks.R
import br.com.solnevel.pxfeedbacks.infrastructure.enums.FormType

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

/**
 * Fragmento responsável por exibir a mensagem de agradecimento ao enviar o formulário.
 * Ele mostra uma mensagem personalizada com base no tipo de feedback (bug/feature) e uma imagem,
 * a recebida ou a padrão.
 */
class FeedbackSuccessFragment : Fragment() {

    private var formType: FormType? = null

    private var byteArray: ByteArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // newInstance always stores a FormType here, so the cast to a non-null type holds for
            // instances built through it.
            this.formType = it.get(ARGUMENT_FORM_TYPE) as FormType
            // This is null when no image was passed, which selects the default drawable in
            // buildLayout.
            this.byteArray = it.getByteArray(ARGUMENT_BYTE_ARRAY_BITMAP)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_feedback_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both navigation and OK finish the host activity rather than popping this fragment.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<MaterialButton>(R.id.button_ok).setOnClickListener {
            activity?.finish()
        }

        buildLayout()
    }

    /**
     * Constrói o layout da [FeedbackSuccessFragment] de acordo com o tipo de formulário e a imagem recebida.
     */
    private fun buildLayout() {
        // A null formType keeps the titles and texts from the layout.
        this.formType?.let {
            when (it) {
                FormType.BUGS ->
                    updateContent(
                        toolbarTitle = requireContext().getString(R.string.pxfeedbacks_title_form_bugs),
                        thanksTitle = requireContext().getString(R.string.pxfeedbacks_label_thanks_feedback_bugs),
                        thanksMessage = requireContext().getString(R.string.pxfeedbacks_label_thanks_feedback_message_bugs)
                    )
                FormType.FEATURES ->
                    updateContent(
                        toolbarTitle = requireContext().getString(R.string.pxfeedbacks_title_form_features),
                        thanksTitle = requireContext().getString(R.string.pxfeedbacks_label_thanks_feedback_feature),
                        thanksMessage = requireContext().getString(R.string.pxfeedbacks_label_thanks_feedback_message_feature)
                    )
            }
        }

        if (this.byteArray != null) {
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // then shows no image.
            val image = BitmapFactory.decodeByteArray(this.byteArray, 0, byteArray!!.size)
            requireView().findViewById<ImageView>(R.id.img_feedback_success)
                .setImageBitmap(image)
        } else {
            requireView().findViewById<ImageView>(R.id.img_feedback_success)
                .setImageResource(R.drawable.img_feedback_success)
        }
    }

    /**
     * Atualiza o conteúdo exibido no fragmento, incluindo o título da Toolbar e as mensagens de agradecimento.
     *
     * @param toolbarTitle O novo título a ser exibido na Toolbar.
     * @param thanksTitle O título da mensagem de agradecimento.
     * @param thanksMessage A mensagem detalhada de agradecimento.
     */
    private fun updateContent(
        toolbarTitle: String,
        thanksTitle: String,
        thanksMessage: String
    ) {
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).title = toolbarTitle
        requireView().findViewById<TextView>(R.id.text_thanks_feedback_title).text = thanksTitle
        requireView().findViewById<TextView>(R.id.text_thanks_feedback_message).text = thanksMessage
    }

    companion object {

        private const val ARGUMENT_FORM_TYPE = "ARGUMENT_FORM_TYPE"

        private const val ARGUMENT_BYTE_ARRAY_BITMAP = "ARGUMENT_BYTE_ARRAY_BITMAP"

        /**
         * Cria uma nova instância do [FeedbackSuccessFragment] com os argumentos necessários.
         *
         * @param formType O tipo de formulário que foi enviado (e.g., BUGS, FEATURES).
         * @param byteArray A imagem a exibir, ou null para usar a imagem padrão.
         * @return Uma nova instância de [FeedbackSuccessFragment].
         */
        fun newInstance(formType: FormType, byteArray: ByteArray?): FeedbackSuccessFragment {
            return FeedbackSuccessFragment().apply {
                val bundle = Bundle()
                // Enum constants are Serializable, so FormType can be stored directly in the
                // Bundle.
                bundle.putSerializable(ARGUMENT_FORM_TYPE, formType)
                // A null byteArray is stored as a null value, so getByteArray returns null and the
                // default image is used.
                bundle.putByteArray(ARGUMENT_BYTE_ARRAY_BITMAP, byteArray)
                this.arguments = bundle
            }
        }
    }
}
