/*
 * Lists the kinds of description an entry can have, each tied to the string resource id of its
 * label. Detail writes, reads, compares and hashes its descriptions by walking values() in
 * declaration order. Adding a constant therefore adds a slot to all four.
 */
package com.melritra.guidelib.detail.model

import androidx.annotation.StringRes
import com.melritra.guidelib.R

enum class DescriptionType(@StringRes
                           val resId: Int) {

    common(R.string.description_type_common),

    standing(R.string.description_type_standing),
    swimming(R.string.description_type_swimming),
    flying(R.string.description_type_flying),

    male(R.string.description_type_male),
    female(R.string.description_type_female),

    summer(R.string.description_type_summer),
    winter(R.string.description_type_winter),

    pale_form(R.string.description_type_pale_form),
    dark_form(R.string.description_type_dark_form),

    second_summer(R.string.description_type_second_summer),
    second_winter(R.string.description_type_second_winter),
    first_summer(R.string.description_type_first_summer),
    first_fall(R.string.description_type_first_fall),
    first_winter(R.string.description_type_first_winter),

    immature(R.string.description_type_immature),
    juvenile(R.string.description_type_juvenile),
    sound(R.string.description_type_sound),
    habitat(R.string.description_type_habitat),
    undef(R.string.description_type_undef);

}
