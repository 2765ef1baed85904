/*
 * Bill length bands as min to max ranges, where neighbouring bands share an endpoint.
 */
package com.melritra.guidelib.key.model

enum class BillLength(val min: Int, val max: Int) {
    XXS(Int.MIN_VALUE, 1),
    XS(1, 2),
    S(2, 3),
    M(3, 5),
    L(5, 8),
    XL(8, 13),
    XXL(13, Int.MAX_VALUE),
    NOT_SELECTED(0, 0)
}
