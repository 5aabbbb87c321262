package databinding

/**
 * The views of fragment_custom_app_intro (one help slide), in the form the slide builds it.
 */
class FragmentBinding(
    @JvmField val root: Any,
    @JvmField val containerVideoView: Any,
    @JvmField val rootLayout: Any,
    @JvmField val imageViewContent: Any,
    @JvmField val textViewTutorialDescription: Any,
    @JvmField val textViewTutorialTitle: Any,
    @JvmField val videoView: Any,
    val layoutKind: Int,
)
