/*
 * Keeps the attribute name strings in one place as compile-time constants.
 */
package com.melritra.guidelib.common.model

object Attributes {
    const val COLOR = "Color"
    /**
     * Has the same value, "Type", as TYPE_ATTRIBUTE, so both constants match the same attribute.
     */
    const val DESCRIPTION_TYPE = "Type"
    const val DETAIL_XML_RES = "DetailXmlRes"
    const val KEY_RES_ID = "KeyResId"
    const val KEY_TYPE_STRING_RES = "KeyTypeStringRes"
    const val LENGTH = "Length"
    const val MAP_DRAWABLE_RES = "MapDrawableRes"
    const val PARENT_RES_ID = "ParentResId"
    const val STRING_RES = "StringRes"
    const val TAXONOMY_RES_ID = "TaxonomyResId"
    const val TYPE_ATTRIBUTE = "Type"
}
