/*
 * Tracks the nesting of named elements as a stack of enum values: push turns a name into its
 * Element, peek reads the innermost one, and pop removes it.
 */
package com.melritra.guidelib.common.model

import java.util.Stack

class ElementStack {
    private val stack = Stack<Element>()

    /**
     * Throws EmptyStackException when nothing has been pushed; pop behaves the same way.
     */
    fun peek(): Element {
        return stack.peek()
    }

    fun pop(): Element {
        return stack.pop()
    }

    /**
     * valueOf is case-sensitive and throws IllegalArgumentException for any name that is not an
     * Element constant.
     */
    fun push(elementName: String): Element {
        return stack.push(Element.valueOf(elementName))
    }

    enum class Element {
        Age,
        BillColorValue,
        BillLengthValue,
        Breeding,
        Date,
        Description,
        Detail,
        Entity,
        File,
        Group,
        Groups,
        Image,
        Info,
        Key,
        Keys,
        Length,
        Max,
        Min,
        Name,
        Origin,
        Overlay,
        PlumageColorValue,
        TailLengthValue,
        Taxonomy,
        Taxonomies,
        Thumbnail,
        Text,
        TotalLengthValue,
        Weight,
        Wiki,
        Wintering,
        Wingspan
    }
}
