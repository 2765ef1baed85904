package com.melritra.guidelib.test.common

object TestTool {

    // Replaces each parenthesised part with a placeholder, then turns the placeholders into empty parentheses.
    fun trimParenthesesOfContent(string: String): String {
        // Only the first "(" and the first ")" after it are used each pass. For example, "a (b) c (d)"
        // becomes "a () c ()".
        string.indexOf("(").let { start ->
            string.indexOf(")", start).let { end ->
                if (start != -1 && end != -1) {
                    string.substring(start, end + 1).also { match ->
                        return trimParenthesesOfContent(string.replace(match, "un£ike£y#strin9"))
                    }
                }
            }
        }
        // The placeholder keeps recursion from re-finding parentheses already emptied.
        return string.replace("un£ike£y#strin9", "()")
    }
}
