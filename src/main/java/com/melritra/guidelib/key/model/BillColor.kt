/*
 * Lists the bill colours a key can hold a score for.
 */
package com.melritra.guidelib.key.model

enum class BillColor {
    BLACK,
    BLUE,
    BROWN,
    GREEN,
    GREY,
    ORANGE,
    PINK,
    RED,
    WHITE,
    YELLOW,
    YELLOW_WHITE
}
