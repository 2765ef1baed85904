/*
 * Plumage colours a key can score, each mapped to an Int in Key.
 */
package com.melritra.guidelib.key.model

enum class PlumageColor {
    BLACK,
    BLUE,
    BROWN,
    BUFF,
    GREEN,
    GREY,
    PINK,
    PURPLE,
    RED,
    RUFOUS,
    WHITE,
    YELLOW
}
