package com.melritra.guidelib.main.activity

import androidx.annotation.StringRes
import com.melritra.guidelib.R

/**
 * Used for dialogs to tell whether to select a breeding or wintering region.
 */
enum class DistributionType constructor(@StringRes val stringId: Int) {
    /**
     * Each constant carries the string resource naming it in dialogs.
     */
    BREEDING(R.string.distribution_type_breeding),
    WINTERING(R.string.distribution_type_wintering)
}
