package app.downloadoptions

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of list_item_family_apps_horizontal, in the form view binding gives.
 */
class FamilyAppsHorizontalBinding(val root: ConstraintLayout, val imageViewIcon: AppCompatImageView, val textViewName: AppCompatTextView)
