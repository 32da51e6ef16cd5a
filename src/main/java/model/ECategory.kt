package model

/**
 * Declares two record categories, Clipboard and My.
 */
enum class ECategory {
    Clipboard, My
}
