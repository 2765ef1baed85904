/*
 * Tail length bands from min to max; NOT_SELECTED is 0 to 0.
 */
package com.melritra.guidelib.key.model

enum class TailLength(val min: Int, val max: Int) {
    XS(Int.MIN_VALUE, 5),
    S(5, 8),
    M(8, 13),
    L(13, 21),
    XL(21, 34),
    XXL(34, Int.MAX_VALUE),
    NOT_SELECTED(0, 0)
}
