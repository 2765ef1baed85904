/*
 * Total length bands by min and max; XS and XXL are open-ended.
 */
package com.melritra.guidelib.key.model

enum class TotalLength(val min: Int, val max: Int) {
    XS(Int.MIN_VALUE, 13),
    S(13, 21),
    M(21, 34),
    L(34, 55),
    XL(55, 89),
    XXL(89, Int.MAX_VALUE),
    NOT_SELECTED(0, 0)
}
